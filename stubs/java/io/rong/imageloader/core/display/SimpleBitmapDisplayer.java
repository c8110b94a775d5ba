/*
 * Stand-in for io.rong.imageloader.core.display.SimpleBitmapDisplayer (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: shows a loaded image in its view as it is.
 */
package io.rong.imageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class SimpleBitmapDisplayer {

    public void display(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }
}

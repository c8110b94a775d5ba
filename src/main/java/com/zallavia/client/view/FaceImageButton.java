/*
 * A RoundAngleImageView subclass whose three constructors only forward to the parent and add no
 * behaviour.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;

public class FaceImageButton extends RoundAngleImageView {

    public FaceImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FaceImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceImageButton(Context context) {
        super(context);
    }


}

package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image that can be dragged about and zoomed, as {@link PinchImageView}.
 */
public class DragImageView extends PinchImageView {

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An ImageButton that only forwards drawing to its superclass, with an empty init hook called from
 * its constructor.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageButton;

public class PlainImageButton extends ImageButton {



    public PlainImageButton(Context context) {
        super(context);
        this.init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    public void init(Context context){

    }

}

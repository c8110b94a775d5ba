/*
 * Reads an arc layout's shape settings from XML attributes once, when built, and holds them for
 * ArcLayout: the arc height in pixels, outward or inward, and a direction code. The layout fills
 * in elevation later.
 */
package com.zallavia.client.arclayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zallavia.client.R;

public class ArcConfig {

    static final int DIRECTION_LEFT = 0;
    static final int DIRECTION_TOP = 1;
    static final int DIRECTION_RIGHT = 2;
    static final int DIRECTION_BOTTOM = 3;
    private static final int DIRECTION_NONE = 0;

    private float arcHeight;

    private float elevation;

    private int direction;

    private boolean outward = true;
    
    public static final int DIRECTION_DEFAULT = 1;
    /**
     * At density 2.0, the default of 10 dp becomes 20 px.
     */
    private static float dpToPx(Context context,int dp){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		
	}

    ArcConfig(Context context, AttributeSet attrSet) {
        TypedArray attributesArray =
            context.obtainStyledAttributes(attrSet, R.styleable.ArcLayout, 0, 0);


        arcHeight = attributesArray.getDimension(1, dpToPx(context,10));
        
        // A value of 0 at index 0, which is also the default, makes the arc outward; any other
        // value makes it inward.
        outward = attributesArray.getInt(0, 0) == 0;
        
        // DIRECTION_NONE equals DIRECTION_LEFT, so a layout without this attribute gets the
        // DIRECTION_LEFT shape.
        direction = attributesArray.getInt(2, DIRECTION_NONE);

        // clean up
        attributesArray.recycle();

    }
    
    public float getElevation() {
		return elevation;
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}

	public boolean isOutward() {
		return outward;
	}

    public float getArcHeight() {
        return arcHeight;
    }



    public int getDirection() {
        return direction;
    }
}

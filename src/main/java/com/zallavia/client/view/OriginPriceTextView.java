/*
 * Shows price text with an icon to its left. setPriceWithIcon sets the text and places the
 * drawable as the left compound drawable at 19 by 17 dp, with 5 dp padding. Only the one-argument
 * constructor applies initStyle's colour and text size. onMeasure and onDraw add nothing to what
 * TextView does, and the logo bitmap is only stored and returned.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zallavia.client.R;

public class OriginPriceTextView extends TextView  {
    private String priceText;
    private Bitmap logoBitmap;
    private float logoSize;
    public OriginPriceTextView(Context context) {
        super(context);
        initStyle();
    }

    public OriginPriceTextView(Context context, AttributeSet attrs) {
        // Skips initStyle, so views built from XML keep the colour and size from XML or the theme.
        super(context, attrs);
    }

    public OriginPriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);



    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
    private int dpToPx(float dp){
        float scale = getResources().getDisplayMetrics().density;
        // The cast truncates. For example, 19 dp at density 2.75 is 52.25, which becomes 52 px.
        return  (int)(dp* scale);
    }
    public Bitmap getLogoBitMap() {
        return logoBitmap;
    }
    public void setLogoBitMap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }
    public void setPriceWithIcon(String priceText, int resId){
        this.priceText = priceText;
        setText(this.priceText);
        //将TextView与ImageView组合
        Drawable drawable=getResources().getDrawable(resId);

        // setCompoundDrawables uses the drawable's current bounds, unlike the WithIntrinsicBounds
        // variant, so the bounds must be set first.
        drawable.setBounds(0, 0, dpToPx(19), dpToPx(17));

        setCompoundDrawables(drawable, null, null, null);

        setCompoundDrawablePadding(dpToPx(5));
    }
    private void initStyle(){
        setTextColor(getResources().getColor(R.color.colororiginBar));
        // setTextSize(float) takes sp, so the size grows with density. For example, density 3
        // gives 15 sp.
        setTextSize(getResources().getDisplayMetrics().density * 5);
    }
}

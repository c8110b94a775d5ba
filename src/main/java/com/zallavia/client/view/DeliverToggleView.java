/*
 * Shows a label with a check icon that switches between a normal look (state index 0) and a
 * selected look (index 1). The background, text color and icon visibility are taken from parallel
 * two-entry arrays indexed by stateIndex. toggle() alternates the state by click parity, reset()
 * forces index 0, and selectChecked() forces index 1. getText reports the stored option text only
 * while the view is selected.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.client.R;

public class DeliverToggleView  extends LinearLayout{
    private String[] options;
    private int[] backgroundRes = {R.drawable.deliver_nomal, R.drawable.deliver_selector};
    private int[] textColors = {getResources().getColor(R.color.fontgrey), getResources().getColor(R.color.themecolor)};
    private boolean[] checkedStates = {false, true};
    private int clickCount = 0;
    private TextView labelView;
    private ImageView checkIcon;
    private Context context;
    public DeliverToggleView(Context context){
        // This constructor passes null options, so setText must not be called on a view built this
        // way.
        this(context, null, null, R.layout.gridedeliveritem_hook, R.id.my_item_withhook, R.id.image_hook_withhook, false);
    }

    private int stateIndex = 0;
    private boolean showCheck;
    public DeliverToggleView(Context context, AttributeSet attrs, String[] options, int layoutId, int labelId, int iconId, boolean showCheck) {
        super(context, attrs);
        this.context = context;
        this.options = options;
        LayoutInflater.from(context).inflate(layoutId, this, true);
        labelView = (TextView) findViewById(labelId);
        checkIcon = (ImageView) findViewById(iconId);
        this.showCheck = showCheck;
    }


    public void toggle() {
        clickCount++;
        // The state follows click parity: after three toggles, 3 % 2 gives index 1, the selected
        // look.
        stateIndex = clickCount % 2;
        Drawable bg = getContext().getResources().getDrawable(backgroundRes[stateIndex]);
        labelView.setBackgroundDrawable(bg);
        labelView.setTextColor(textColors[stateIndex]);
        boolean isChecked = checkedStates[stateIndex];
        // The icon becomes visible only when the state is checked and showCheck is true; otherwise
        // it is hidden but keeps its space.
        if (isChecked) {
            if (showCheck){
                checkIcon.setVisibility(View.VISIBLE);
            }else{
                checkIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    public boolean reset() {
        clickCount = 0;
        stateIndex = 0;
        Drawable bg = getContext().getResources().getDrawable(backgroundRes[stateIndex]);
        labelView.setBackgroundDrawable(bg);
        labelView.setTextColor(textColors[stateIndex]);
        checkIcon.setVisibility(View.INVISIBLE);
        return true;
    }
    /**
     * Shows the selected look and sets both counters to 1, so the next toggle() moves to index
     * 0.
     */
    public boolean selectChecked(){
        clickCount = 1;
        stateIndex = 1;
        Drawable bg = getContext().getResources().getDrawable(backgroundRes[1]);
        labelView.setBackgroundDrawable(bg);
        labelView.setTextColor(textColors[1]);
        checkIcon.setVisibility(showCheck ? View.VISIBLE : View.INVISIBLE);
        return true;
    }

    String text;

    public void setText(String text) {
        // The text must parse as an integer within the bounds of options. For example, "2" shows
        // options[2] and stores "2" for getText.
        int index = Integer.parseInt(text);
        labelView.setText(options[index]);
        this.text = text;
    }

    public String getText() {
        // Returns an empty string in the unselected state, even after setText has run.
        return stateIndex == 0 ? "" : text;
    }

}

/*
 * Builds a plus/minus counter: two buttons and a numeric EditText, inflated into this layout. The
 * text is the main state. Button steps and setCurrentETText write it, and InputWatcher clamps each
 * change to minNumber..maxNumber and copies the result into counter, which stepValue reads for the
 * next step. If an OnButtonClickListener is set, taps go to it instead of stepping. The
 * currentValue field changes only in initWithNumber, setInitNumber, setCurrentVaule and
 * setCurrentETText, so typing and stepping leave it unchanged.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.client.R;
import com.zallavia.client.utils.CommonHelper;

import java.text.MessageFormat;

/**
 * @Descrition:加加减减控件
 */
public class NumberSelector extends RelativeLayout {
    /**
     * Click buttons to make effect
     */
    public OnButtonClickListener clickListener;
    /**
     * Current context
     */
    private Context context;
    /**
     * Cached context
     */
    private Context cachedContext;
    /**
     * Add button
     */
    private Button addButton;
    /**
     * Subtraction button
     */
    private Button subButton;
    /**
     * Middle EditText
     */
    private EditText numberEditText;

    /**
     * Real time value
     */
    private int currentValue = -1;
    /**
     * Initial value of middle EditText
     */
    private int initNumber;
    /**
     * Minimum value of middle EditText
     */
    private int minNumber;

    public NumberSelector(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Once set, button taps only report a direction. The value changes only if the listener sets
     * it, for example through setCurrentETText.
     */
    public void setOnButtonClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Interface Method
     */
    public interface OnButtonClickListener {
        /**
         * baddorsub is true for the plus button and false for minus.
         */
        void onclick(boolean baddorsub);
    }
    /**
     * get set
     */
    public int getCurrentVaule() {
        // Returns the field, not the shown value. Use counter.getValue() or getNumberText() for
        // what the user sees.
        return currentValue;
    }
    public void setCurrentVaule(int currentValue) {
        this.currentValue = currentValue;
    }
    /**
     * Maximum value of middle EditText
     */
    private int maxNumber;
    public NumberSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NumberSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Must run before any method that touches the inner views. Set min and max first, because both
     * default to 0 and typed input is clamped to them. Each call inflates the inner views anew,
     * in place of the earlier ones.
     */
    public void initWithNumber(int initNumber) {
        this.initNumber = initNumber;
        this.currentValue = initNumber;
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.layout_addview, null);
        addButton = (Button) view.findViewById(R.id.ib_add);
        subButton = (Button)view.findViewById(R.id.ib_sub);
        numberEditText = (EditText) view.findViewById(R.id.et_number);
        ButtonClickListener clickListener = new ButtonClickListener();
        addButton.setOnClickListener(clickListener);
        subButton.setOnClickListener(clickListener);
        // initCounter runs before the watcher is attached, so the first setText in initViews is
        // neither clamped nor passed to the counter.
        initCounter();
        numberEditText.addTextChangedListener(new InputWatcher());
        // Removes the views from any earlier call, so only the newest set is shown.
        removeAllViews();
        addView(view);

    }
    /**
     * Does nothing until initWithNumber has created the buttons. A later initWithNumber creates
     * fresh buttons, so the style must then be set again.
     */
    public void setSubButtonStyle(int resid,String textColorString){
        if(subButton != null)
        {
            subButton.setBackgroundResource(resid);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            subButton.setTextColor(Color.parseColor(textColorString));
        }
    }
    public void setAddButtonStyle(int resid,String textColorString){
        if(addButton != null)
        {
            addButton.setBackgroundResource(resid);
            addButton.setTextColor(Color.parseColor(textColorString));
        }
    }
    public void setTextColor(String textColorString){
        if(numberEditText != null)
        {
            numberEditText.setTextColor(Color.parseColor(textColorString));
        }
    }
    class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // initViews tags both buttons, and only they get this listener, so the tag is always
            // "+" or "-".
            String tag = (String) v.getTag();
            switch (tag) {
                case "+": {
                    if (clickListener != null) {
                        clickListener.onclick(true);
                    } else {
                        stepValue(true);
                    }
                    break;
                }
                case "-": {
                    if (clickListener != null) {
                        clickListener.onclick(false);
                    } else {
                        stepValue(false);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    class InputWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Empty text, for example after deleting every digit, leaves the counter at its last
            // value.
            if (!TextUtils.isEmpty(s.toString())) {
                // The input type allows only digits, but a digit string beyond the int range makes
                // parseInt throw NumberFormatException.
                int intput = Integer.parseInt(s.toString());
                int needCorrectNumber = intput;
                if (intput > maxNumber) {
                    needCorrectNumber = maxNumber;
                    // This setText re-enters onTextChanged with the clamped value, which then
                    // passes the range check. For example, with max 5, typing 12 sets the text to
                    // 5, shows the tip and sets the counter to 5.
                    numberEditText.setText(String.valueOf(getMaxNumber()));
                    showMaxTipPopup(numberEditText);
                }else if(intput < minNumber){
                    needCorrectNumber = minNumber;
                    // A value below the minimum is corrected without any tip.
                    numberEditText.setText(String.valueOf(getMinNumber()));
                }
                numberEditText.setSelection(String.valueOf(needCorrectNumber).length());
                counter.setValue(needCorrectNumber);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Replaced on every initWithNumber, so a reference kept from before a re-init goes stale.
     */
    public ValueHolder counter;

    public class ValueHolder {
        private int value;

        public ValueHolder() {
            // Each holder starts from initNumber, and a new holder is created on every inflate.
            value = getInitNumber();
        }

        public int getValue() {
            return value;
        }

        void setValue(int value) {
            this.value = value;
        }
    }

    private void initCounter() {
        counter = new ValueHolder();
        initViews();
    }

    protected void stepValue(boolean add) {
        // With empty text, this shows a toast and resets the counter to initNumber, but leaves the
        // text empty.
        if(TextUtils.isEmpty(numberEditText.getText().toString())){
            Toast.makeText(context,"请输入有效的值后再加减！", Toast.LENGTH_SHORT).show();
            counter.setValue(getInitNumber());
            return;
        }
        // The counter matches the text because every text change passes through InputWatcher.
        int currentValue = counter.getValue();
        if (add) {
            // At the limits a step is refused. For example, with min 1, max 3 and value 3, plus
            // only shows the tip, while minus sets the text to 2.
            if (currentValue >= maxNumber) {
                showMaxTipPopup(numberEditText);
                return;
            }
            currentValue++;
        } else {
            if (currentValue <= minNumber) {
                return;
            }
            currentValue--;
        }
        // The counter is updated by InputWatcher when it reacts to this setText.
        numberEditText.setText(String.valueOf(currentValue));
    }


    private void initViews() {
        addButton.setTag("+");
        subButton.setTag("-");
        numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The watcher is not attached yet, so this value is not clamped.
        numberEditText.setText(String.valueOf(getInitNumber()));
        numberEditText.setSelection(String.valueOf(getInitNumber()).length());
    }

    public void setCurrentETText(int currentValue) {
        this.currentValue = currentValue;
        // Passes through InputWatcher, so the text and counter are clamped, but the field keeps
        // the raw argument.
        numberEditText.setText(String.valueOf(currentValue));
    }

    public String getNumberText() {
        return numberEditText.getText().toString();
    }

    public int getInitNumber() {
        return initNumber;
    }

    /**
     * The text and counter keep the old start until initWithNumber runs again.
     */
    public void setInitNumber(int initNumber) {
        this.initNumber = initNumber;
        this.currentValue = initNumber;
    }

    public int getMinNumber() {
        return minNumber;
    }

    /**
     * Applies only to later input. The number already shown is not checked again.
     */
    public void setMinNumber(int minNumber) {
        this.minNumber = minNumber;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    /**
     * Also read by the tip text. The number already shown is not checked again.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }
    /**
     * Created once and reused on later calls.
     */
    private PopupWindow popupWindow;
    private void showMaxTipPopup(View v){
        View contentView =  View.inflate(context, R.layout.addbtn_popup, null);
        TextView TV = (TextView) contentView.findViewById(R.id.tv_popcontent);
        TV.setText(MessageFormat.format("最多购买{0}张", Integer.valueOf(getMaxNumber())));
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, CommonHelper.dpToPx(context,40));
        }
        // While the tip is showing, further calls do nothing, so popups and dismiss timers do not
        // stack.
        if(!popupWindow.isShowing()){
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];
            v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
            Log.d("MSG","width"+v.getWidth()/2);
            // x is the view's left edge minus half its width minus 10, and y puts the popup's
            // bottom at the view's top. For example, a view at (300, 800) that is 120 wide, with a
            // popup height of 80, shows at (230, 720).
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-v.getWidth()/2-10, location[1] - popupWindow.getHeight());
            // Dismisses the tip 2500 ms later through a message posted on the view.
            v.postDelayed(()->dismissPopup(),2500);
        }
    }
    private void dismissPopup(){
        popupWindow.dismiss();
    }

}

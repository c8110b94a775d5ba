package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A six-digit password box: a row of one-digit boxes. Typing fills them from the first on, and
 * text pasted or set into one box runs on into the next ones; delete on an empty box goes back
 * to the one before. When the last box is filled the listener is told, and getEditNumber gives
 * the whole entry.
 */
public class MyEditText extends LinearLayout {

    public static final int LENGTH = 6;

    private final EditText[] boxes = new EditText[LENGTH];
    private OnEditTextListener listener;
    private boolean spreading;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = createBox(context, i);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            addView(boxes[i], params);
        }
    }

    public interface OnEditTextListener {
        void inputComplete(int state, String text);
    }

    public void setOnEditTextListener(OnEditTextListener listener) {
        this.listener = listener;
    }

    public EditText getFisrEditText() {
        return boxes[0];
    }

    /**
     * The digits entered so far, in order.
     */
    public String getEditNumber() {
        StringBuilder sb = new StringBuilder();
        for (EditText box : boxes) {
            sb.append(box.getText());
        }
        return sb.toString();
    }

    private EditText createBox(Context context, final int index) {
        final EditText box = new EditText(context);
        box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        box.setGravity(Gravity.CENTER);
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        box.setSingleLine();
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(1, Color.parseColor("#DDDDDD"));
        box.setBackground(frame);
        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!spreading) {
                    onBoxChanged(index, s.toString());
                }
            }
        });
        box.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && box.length() == 0 && index > 0) {
                boxes[index - 1].setText("");
                boxes[index - 1].requestFocus();
                return true;
            }
            return false;
        });
        return box;
    }

    /**
     * Keeps one digit in the box and passes the rest on to the following boxes.
     */
    private void onBoxChanged(int index, String text) {
        if (text.length() == 0) {
            return;
        }
        spreading = true;
        int next = index;
        for (int i = 0; i < text.length() && next < LENGTH; i++) {
            char c = text.charAt(i);
            if (!Character.isDigit(c)) {
                continue;
            }
            boxes[next].setText(String.valueOf(c));
            next++;
        }
        if (next == index) {
            boxes[index].setText("");
        }
        spreading = false;
        if (next < LENGTH) {
            boxes[next].requestFocus();
        } else {
            boxes[LENGTH - 1].setSelection(boxes[LENGTH - 1].length());
            if (listener != null && getEditNumber().length() == LENGTH) {
                listener.inputComplete(LENGTH, getEditNumber());
            }
        }
    }
}

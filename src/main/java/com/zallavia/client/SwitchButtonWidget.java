package com.zallavia.client;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Holder of the on/off switch used in the seat bar. In a layout the switch is written as
 * {@code com.zallavia.client.SwitchButtonWidget$SwitchButton}.
 */
public class SwitchButtonWidget {

    private SwitchButtonWidget() {
    }

    /**
     * A switch that toggles on a tap; setClickable(false) leaves it fixed in its current state.
     */
    public static class SwitchButton extends SwitchCompat {
        public SwitchButton(Context context) {
            super(context);
        }

        public SwitchButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}

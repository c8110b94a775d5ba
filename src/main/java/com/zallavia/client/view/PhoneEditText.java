/*
 * Formats typed digits as groups of 3, 4 and 4 separated by spaces, and gives back the number with
 * whitespace removed. On each change it rebuilds the text, keeping non-space characters plus any
 * character at the two separator indices. A space is inserted whenever the rebuilt text reaches 4
 * or 9 characters without ending in one. The text is replaced, and the cursor moved, only if the
 * result differs.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneEditText extends ClearEditText {

    private static final int firstSpaceIndex = 3;
    private static final int firstGroupLength = 3+1;

    private static final int secondSpaceIndex = 8;
    private static final int secondGroupLength = 3+1+4+1;// with space

    public PhoneEditText(Context context) {
        super(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (s == null || s.length() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // A space survives only at index 3 or 8. A digit found there is kept too, and the
            // inserted space then pushes it right.
            if (i == firstSpaceIndex || i == secondSpaceIndex || s.charAt(i) != ' ') {
                sb.append(s.charAt(i));
                //format to xxx xxxx xxxx
                if ((sb.length() == firstGroupLength) || sb.length() == secondGroupLength) {
                    if (sb.charAt(sb.length() - 1) != ' ') {
                        // For example, typing 1234 gives 1234 at length 4, and the space goes in
                        // before the last character: 123 4.
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
        }
        //set text and set the cursor location
        if (!sb.toString().equals(s.toString())) {
            // The cursor starts after the changed character. If a space now sits at start, it
            // moves past the space on insert or back before it on delete. A one-character delete
            // elsewhere moves it back by one. For example, typing the 4th digit gives start 3, a
            // space at index 3 and before 0, so the index is 5, at the end of 123 4.
            int index = start + 1;
            if (start < sb.length() && sb.charAt(start) == ' ') {
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (before == 1) {
                    index--;
                }
            }
            setText(sb.toString());
            setSelection(Math.min(index, sb.length()));
        }
    }
    //获取去掉空格的电话号码
    public String getPhoneText(){
        return stripWhitespace(getText().toString());
    }
    private String stripWhitespace(String str) {

        String dest = "";

        // A null string yields an empty result.
        if (str != null) {

            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            // \s* also matches an empty run, so find succeeds on any string and replaceAll removes
            // each whitespace run. For example, 123 4567 8901 becomes 12345678901.
            if(m.find()){
                dest = m.replaceAll("");
            }
        }

        return dest;

    }
}

/*
 * Builds styled text in one SpannableStringBuilder through a fluent Builder. Append methods add
 * text and attach a span to exactly the part added. Match methods search the text built so far and
 * attach a span at the first, last or every occurrence. Every span uses SPAN_EXCLUSIVE_EXCLUSIVE,
 * so text added next to a span does not take it on. applyTo ends a builder: it sets the text on a
 * TextView and then empties and drops its buffer, so no call may follow it.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.graphics.MaskFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class SpannableFactory {

    /**
     * Each call returns a fresh Builder with empty text; builders share no state.
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Match indices refer to the text as it stands when a method runs, so styling a string by
     * match has to come after that string is appended.
     */
    public static class Builder {
        // --- 核心成员：使用 SpannableStringBuilder 统一管理所有操作 ---
        private SpannableStringBuilder text;

        /**
         * Starts empty, so match methods find nothing until text is appended.
         */
        public Builder() {
            this.text = new SpannableStringBuilder("");
        }

        // ------------------------------------------------------------------------
        //  一、纯粹的 Append 方式 (适用于构建新文本)
        // ------------------------------------------------------------------------

        public Builder append(CharSequence string) {
            // Adds text with no span; a later match method can still style it.
            text.append(string);
            return this;
        }

        /**
         * 核心：Append 并应用 Span
         *
         * @param targetString 要添加的字符串
         * @param span         Span
         * @param flags        Span 标志，如 SPAN_EXCLUSIVE_EXCLUSIVE
         */
        public Builder appendSpan(String targetString, Object span, int flags) {
            // start and end bracket just the newly appended text: with "ab" already present,
            // appending "cd" gives start 2 and end 4.
            int start = text.length();
            text.append(targetString); // 先添加到末尾

            int end = text.length();
            text.setSpan(span, start, end, flags); // 精确设置 Span
            return this;
        }

        public Builder appendForegroundColor(String targetString, int color) {
            return appendSpan(targetString, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendBackgroundColor(String targetString, int color) {
            return appendSpan(targetString, new BackgroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * SubscriptSpan only lowers the baseline and keeps the size; add a relative size span for
         * smaller text.
         */
        public Builder appendSubscript(String targetString) {
            return appendSpan(targetString, new SubscriptSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendSuperscript(String targetString) {
            return appendSpan(targetString, new SuperscriptSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendUnderline(String targetString) {
            return appendSpan(targetString, new UnderlineSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendStrikethrough(String targetString) {
            return appendSpan(targetString, new StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendAbsoluteSize(String targetString, int sizePx) {
            // The true argument makes the size density-independent pixels, scaled by screen
            // density, not raw pixels.
            return appendSpan(targetString, new AbsoluteSizeSpan(sizePx, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendRelativeSize(String targetString, float proportion) {
            return appendSpan(targetString, new RelativeSizeSpan(proportion), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendUrl(String targetString, String url) {
            // A plain URLSpan reacts to taps only if the TextView has a link movement method set.
            return appendSpan(targetString, new URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendStyle(String targetString, int style) {
            // style is a Typeface style constant such as Typeface.BOLD or Typeface.ITALIC.
            return appendSpan(targetString, new StyleSpan(style), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendTypeface(String targetString, String familyName) {
            return appendSpan(targetString, new TypefaceSpan(familyName), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendMaskFilter(String targetString, MaskFilter filter) {
            return appendSpan(targetString, new MaskFilterSpan(filter), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // ------------------------------------------------------------------------
        //  二、匹配方式 (适用于修改已有文本)
        //  所有的匹配方法都遵循以下步骤：
        //  1. find()：查找目标字符串的起始和结束索引
        //  2. 在找到的索引处调用对应的 setXxxSpan() 方法
        // ------------------------------------------------------------------------
        /**
         * 核心查找逻辑：支持查找第一个/最后一个/全部匹配项
         */
        private Builder find(String targetString, boolean ignoreCase, MatchMode mode, RangeAction action) {
            // Searches a String snapshot of the buffer, so found indices are character positions
            // in the builder's text.
            String source = getPlainText();

            if (ignoreCase) {
                // Both sides are uppercased with upperChars, which keeps lengths unchanged, so
                // matches found in the uppercased copy map to the same positions in the original.
                // A null target throws NullPointerException.
                targetString = upperChars(targetString);
                source = upperChars(source);
            }

            int start, end;
            int fromIndex = 0;

            // A null mode throws NullPointerException from the switch.
            switch (mode) {
                case FIRST:
                    // An empty target matches at index 0 here, and at the text's end for LAST,
                    // handing the action a zero-length range.
                    start = source.indexOf(targetString);
                    if (start != -1) {
                        end = start + targetString.length();
                        action.apply(start, end);
                    }
                    break;
                case LAST:
                    start = source.lastIndexOf(targetString);
                    if (start != -1) {
                        end = start + targetString.length();
                        action.apply(start, end);
                    }

                    break;
                case ALL:
                    // 循环处理所有匹配项，从 fromIndex 开始查找
                    while (!targetString.isEmpty() && (start = source.indexOf(targetString, fromIndex)) != -1) {
                        end = start + targetString.length();
                        action.apply(start, end);
                        // Matches do not overlap: in "aaaa" the target "aa" matches at 0 and 2,
                        // not at 1.
                        fromIndex = end; // 下一次查找从当前结束位置开始
                    }
            }
            return this;
        }

        // ---- 匹配核心方法：在匹配处设置 Span ----

        public Builder foregroundMatches(String targetString, int color, boolean ignoreCase, MatchMode mode) {
            // The lambda turns each match range into a colour span; the Last helper below fixes
            // mode to LAST.
            return find(targetString, ignoreCase, mode, (start, end) -> setForegroundSpan(color, start, end));
        }

        /**
         * Unlike the other Last helpers, this one and backgroundLast search case-insensitively.
         */
        public Builder foregroundLast(String targetString, int color) {
            return foregroundMatches(targetString, color, true, MatchMode.LAST);
        }

        public Builder foregroundAll(int color) {
            // Covers the whole current text; text appended later stays outside the span because it
            // is exclusive at both ends.
            return setForegroundSpan(color, 0, text.length());
        }

        /**
         * spanStart and spanEnd are character indices into the current text; an end past its
         * length or a start after the end makes setSpan throw.
         */
        public Builder setForegroundSpan(int color, int spanStart, int spanEnd) {
            // Each call adds a new span object, so repeating it on one range stacks spans rather
            // than replacing them.
            text.setSpan(new ForegroundColorSpan(color), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder backgroundMatches(String targetString, int color, boolean ignoreCase, MatchMode mode) {
            return find(targetString, ignoreCase, mode, (start, end) -> setBackgroundSpan(color, start, end));
        }

        public Builder backgroundLast(String targetString, int color) {
            return backgroundMatches(targetString, color, true, MatchMode.LAST);
        }

        public Builder backgroundAll(int color) {
            return setBackgroundSpan(color, 0, text.length());
        }

        public Builder setBackgroundSpan(int color, int spanStart, int spanEnd) {
            text.setSpan(new BackgroundColorSpan(color), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder subscriptMatches(String targetString, MatchMode mode) {
            // This and every later match method search case-sensitively.
            return find(targetString, false, mode, (start, end) -> setSubscriptSpan(start, end));
        }

        public Builder subscriptLast(String targetString) {
            return subscriptMatches(targetString, MatchMode.LAST);
        }

        public Builder subscriptAll() {
            return setSubscriptSpan(0, text.length());
        }

        public Builder setSubscriptSpan(int spanStart, int spanEnd) {
            text.setSpan(new SubscriptSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder superscriptMatches(String targetString, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setSuperscriptSpan(start, end));
        }

        public Builder superscriptLast(String targetString) {
            return superscriptMatches(targetString, MatchMode.LAST);
        }

        public Builder superscriptAll() {
            return setSuperscriptSpan(0, text.length());
        }

        public Builder setSuperscriptSpan(int spanStart, int spanEnd) {
            text.setSpan(new SuperscriptSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder underlineMatches(String targetString, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setUnderlineSpan(start, end));
        }

        public Builder underlineLast(String targetString) {
            return underlineMatches(targetString, MatchMode.LAST);
        }

        public Builder underlineAll() {
            return setUnderlineSpan(0, text.length());
        }

        public Builder setUnderlineSpan(int spanStart, int spanEnd) {
            text.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder strikethroughMatches(String targetString, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setStrikethroughSpan(start, end));
        }

        public Builder strikethroughLast(String targetString) {
            return strikethroughMatches(targetString, MatchMode.LAST);
        }

        public Builder strikethroughAll() {
            return setStrikethroughSpan(0, text.length());
        }

        public Builder setStrikethroughSpan(int spanStart, int spanEnd) {
            text.setSpan(new StrikethroughSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder absoluteSizeMatches(String targetString, int sizePx, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setAbsoluteSizeSpan(sizePx, start, end));
        }

        public Builder absoluteSizeLast(String targetString, int sizePx) {
            return absoluteSizeMatches(targetString, sizePx, MatchMode.LAST);
        }

        public Builder absoluteSizeAll(int sizePx) {
            return setAbsoluteSizeSpan(sizePx, 0, text.length());
        }

        public Builder setAbsoluteSizeSpan(int sizePx, int spanStart, int spanEnd) {
            // Same density-independent size as appendAbsoluteSize.
            text.setSpan(new AbsoluteSizeSpan(sizePx, true), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder relativeSizeMatches(String targetString, float proportion, MatchMode mode) {
            // proportion multiplies the current text size: 1.5 draws each match at one and a half
            // times the size.
            return find(targetString, false, mode, (start, end) -> setRelativeSizeSpan(proportion, start, end));
        }

        public Builder relativeSizeLast(String targetString, float proportion) {
            return relativeSizeMatches(targetString, proportion, MatchMode.LAST);
        }

        public Builder relativeSizeAll(float proportion) {
            return setRelativeSizeSpan(proportion, 0, text.length());
        }

        public Builder setRelativeSizeSpan(float proportion, int spanStart, int spanEnd) {
            text.setSpan(new RelativeSizeSpan(proportion), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder urlMatches(String targetString, String url, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setUrlSpan(url, start, end));
        }

        public Builder urlAll(String url) {
            // Makes the entire current text one link.
            return setUrlSpan(url, 0, text.length());
        }

        public Builder setUrlSpan(String url, int spanStart, int spanEnd) {
            text.setSpan(new URLSpan(url), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder styleMatches(String targetString, int style, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setStyleSpan(style, start, end));
        }

        public Builder styleLast(String targetString, int style) {
            return styleMatches(targetString, style, MatchMode.LAST);
        }

        public Builder styleAll(int style) {
            return setStyleSpan(style, 0, text.length());
        }

        public Builder setStyleSpan(int style, int spanStart, int spanEnd) {
            text.setSpan(new StyleSpan(style), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder typefaceMatches(String targetString, String familyName, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setTypefaceSpan(familyName, start, end));
        }

        public Builder typefaceLast(String targetString, String familyName) {
            return typefaceMatches(targetString, familyName, MatchMode.LAST);
        }

        public Builder typefaceAll(String familyName) {
            return setTypefaceSpan(familyName, 0, text.length());
        }

        /**
         * familyName names a font family such as "monospace", "serif" or "sans-serif".
         */
        public Builder setTypefaceSpan(String familyName, int spanStart, int spanEnd) {
            text.setSpan(new TypefaceSpan(familyName), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder maskFilterMatches(String targetString, MaskFilter filter, MatchMode mode) {
            return find(targetString, false, mode, (start, end) -> setMaskFilterSpan(filter, start, end));
        }

        public Builder maskFilterLast(String targetString, MaskFilter filter) {
            return maskFilterMatches(targetString, filter, MatchMode.LAST);
        }

        public Builder maskFilterAll(MaskFilter filter) {
            return setMaskFilterSpan(filter, 0, text.length());
        }

        public Builder setMaskFilterSpan(MaskFilter filter, int spanStart, int spanEnd) {
            text.setSpan(new MaskFilterSpan(filter), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setAlignmentSpan(Layout.Alignment alignment, int spanStart, int spanEnd) {
            // There is no match form; the caller gives the range directly.
            text.setSpan(new AlignmentSpan.Standard(alignment), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder appendImage(Context context, int imageId) {
            // 图像使用 ImageSpan 需要占位符
            insertImage(context, imageId, text.length());
            // Inserting at the current length appends, so the image becomes the last character.
            return this;
        }

        public Builder insertImage(Context context, int imageId, int position) {
            // 插入一个占位符，然后设置 ImageSpan
            text.insert(position, " ");
            // The ImageSpan draws the image in place of the single inserted space, so the image
            // takes one character position. position must lie between 0 and the text length. Spans
            // and match positions after it move one place right.
            text.setSpan(new ImageSpan(context, imageId), position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        // ------------------------------------------------------------------------
        //  三、移除方法 (Remove)
        // ------------------------------------------------------------------------

        /**
         * 清除所有 Span
         */
        public Builder clearSpans() {
            // Removes every span but keeps the text.
            text.clearSpans();
            return this;
        }

        /**
         * 移除匹配项的所有 Span
         */
        public Builder removeMatches(String targetString, MatchMode mode) {
            // Removes every span overlapping each match, not only ones made for it: a span over
            // the whole text is dropped entirely, not trimmed.
            return find(targetString, false, mode, (start, end) -> removeSpansInRange(start, end));
        }

        public Builder removeLast(String targetString) {
            return removeMatches(targetString, MatchMode.LAST);
        }

        public Builder removeAt(String targetString, int fromIndex) {
            // 移除从 fromIndex 起第一个匹配处的 Span
            String source = getPlainText();
            // fromIndex chooses the occurrence: in "a-b-a", target "a" with fromIndex 1 finds the
            // second "a" at 4. This search is always case-sensitive.
            int start = source.indexOf(targetString, fromIndex);
            if (start == -1) {
                return this;
            }
            int end = start + targetString.length();
            removeSpansInRange(start, end);
            return this;
        }

        public Builder removeSpansInRange(int start, int end) {
            // Object.class collects every span type overlapping [start, end), including ones
            // reaching past it, and each one is removed whole.
            Object[] spans = text.getSpans(start, end, Object.class);
            for (Object span : spans) {
                text.removeSpan(span);
            }
            return this;
        }


        // ------------------------------------------------------------------------
        //  四、获取和应用
        // ------------------------------------------------------------------------

        public SpannableStringBuilder getText() {
            // Returns the live buffer itself, so changes made through it show up in later Builder
            // calls.
            return text;
        }

        public String getPlainText() {
            return text.toString();
        }

        public void applyTo(TextView textView) {
            textView.setText(text);
            // 对已应用的 Span 进行清理
            text.clearSpans();
            // After this the builder's text is null, so any further call on this Builder throws
            // NullPointerException; start a new one with create().
            text.clear();
            text = null;
        }

        private static String upperChars(String s) {
            // Uppercases char by char so the length and indices stay the same as the original.
            char[] chars = s.toCharArray();
            // Character.toUpperCase(char) maps one char to one char, whereas String.toUpperCase
            // can lengthen text, for example turning the German ß into SS.
            for (int i = 0; i < chars.length; i++) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
            return new String(chars);
        }

        /**
         * Callback that find runs for each match, given its start and exclusive end.
         */
        private interface RangeAction {
            void apply(int start, int end);
        }

    }

    /**
     * Chooses which occurrences find acts on: the first, the last, or every non-overlapping one
     * from left to right.
     */
    public enum MatchMode {
        FIRST, LAST, ALL
    }
}

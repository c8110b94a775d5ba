/*
 * Builds a sort bar by inflating view_sort into this RelativeLayout and keeping handles to three
 * sort buttons, a count badge and two SortWidgetButton children. Each sort button shows its state
 * through a right-hand compound drawable. Button 1 flips between two arrows on each cycleArrow1
 * call, while buttons 2 and 3 step through up, down and neutral icons and return the step index to
 * the caller. The reset methods restore the icons and zero the matching click counters, so the
 * next cycle starts from its first state. The filterDisabled flag decides whether button 2's idle
 * icon is the filter drawable or the neutral arrow.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.utils.CommonHelper;

public class CustomSortView extends RelativeLayout {

    public TextView btnSort1;
    private TextView messageCountView;
    public TextView btnSort2;
    public TextView btnSort3;
    private Drawable filterDrawable;
    private String label1, label2, label3;
    private Drawable arrowDownSelected, arrowUpSelected , arrowNormal , arrowUpper , arrowBelow;
    /**
     * Click counters that choose each button's next icon: cycleArrow1 uses clickCount1 modulo 2,
     * and cycleSort2 and cycleSort3 use their counters modulo 3.
     */
    private int clickCount1,clickCount2,clickCount3;
    public LinearLayout layoutBtn1,layoutBtn2,layoutBtn3;
    private Context context = null;
    /**
     * Indexed by clickCount1 % 2, so the first click (count 1) reads false and shows arrowUpper,
     * and the second (count 2) reads true and shows arrowBelow.
     */
    private boolean[] toggleStates1 = {true , false};
    private boolean[] toggleStates2 = {true , false};
    private boolean[] toggleStates3 = {true , false};
    /**
     * resetSortWb1 restores this selection on sortWidgetButton1; only markSortWb1Selected sets it,
     * and nothing in this class sets it back to false.
     */
    private boolean sortWb1Selected = false;
    private SortWidgetButton sortWidgetButton1;
    private LinearLayout llSortView;
    /**
     * When true, initViews and the reset methods give button 2 arrowNormal instead of
     * filterDrawable.
     */
    private boolean filterDisabled = false;
    private RelativeLayout outlineSortWb1;
    private SortWidgetButton sortWidgetButton4;


    public CustomSortView(Context context) {
        super(context);
        // The context is stored before initViews because the inflation and the dp conversions read
        // it.
        this.context = context;
        Log.d("MSG","1");
        initViews();
    }

    public CustomSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        Log.d("MSG","2");
    }

    public CustomSortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        Log.d("MSG","3");
    }

    /**
     * Inflates the layout into this view, looks up the children, sizes the arrow drawables and
     * gives each button its starting icon.
     */
    public void initViews() {
        View view = View.inflate(context, R.layout.view_sort, this);
        layoutBtn1 = (LinearLayout) view.findViewById(R.id.layout_btn1);
        layoutBtn2 = (LinearLayout) view.findViewById(R.id.layout_btn2);
        layoutBtn3 = (LinearLayout) view.findViewById(R.id.layout_btn3);
        messageCountView = (TextView) view.findViewById(R.id.sort_messagecount);
        btnSort1 = (TextView) view.findViewById(R.id.btn_sort1);
        btnSort2 = (TextView) view.findViewById(R.id.btn_sort2);
        btnSort3 = (TextView) view.findViewById(R.id.btn_sort3);
        llSortView = (LinearLayout) view.findViewById(R.id.ll_sorview);
        arrowDownSelected = getResources().getDrawable(R.drawable.lest_screening_sel_down);
        // setCompoundDrawables draws with each drawable's own bounds, so every icon gets an
        // explicit size here: 8×11 dp for the sort arrows, 9×12 dp for the filter icon and 8×6 dp
        // for the small arrows. Without bounds they would draw with an empty size.
        arrowDownSelected.setBounds(0, 0, CommonHelper.dpToPx(context, 8), CommonHelper.dpToPx(context, 11));
        arrowUpSelected = getResources().getDrawable(R.drawable.lest_screening_sel_up);
        arrowUpSelected.setBounds(0, 0, CommonHelper.dpToPx(context, 8), CommonHelper.dpToPx(context, 11));
        arrowNormal = getResources().getDrawable(R.drawable.lest_screening_nor);
        arrowNormal.setBounds(0, 0, CommonHelper.dpToPx(context, 8), CommonHelper.dpToPx(context, 11));
        filterDrawable = getResources().getDrawable(R.drawable.button_nor_filter);
        filterDrawable.setBounds(0, 0, CommonHelper.dpToPx(context, 9), CommonHelper.dpToPx(context, 12));

        arrowUpper = getResources().getDrawable(R.drawable.upperxxx);
        arrowBelow = getResources().getDrawable(R.drawable.belowxxx);
        arrowUpper.setBounds(0,0,CommonHelper.dpToPx(context, 8),CommonHelper.dpToPx(context, 6));
        arrowBelow.setBounds(0,0,CommonHelper.dpToPx(context, 8),CommonHelper.dpToPx(context, 6));

        btnSort1.setCompoundDrawables(null, null, arrowBelow, null);
        // filterDisabled is still false while a constructor runs this, so button 2 always starts
        // with the filter icon; disableFilter switches it afterwards.
        if (!filterDisabled)
            btnSort2.setCompoundDrawables(null, null, filterDrawable, null);
        else
            btnSort2.setCompoundDrawables(null, null, arrowNormal, null);
        btnSort3.setCompoundDrawables(null, null, arrowNormal, null);
        initSortButtons(view);
    }

    private void initSortButtons(View view) {
        sortWidgetButton1 = (SortWidgetButton) view.findViewById(R.id.stb_nativeprice1);
        outlineSortWb1 = (RelativeLayout) view.findViewById(R.id.rl_sort_outline1);
        sortWidgetButton4 = (SortWidgetButton) view.findViewById(R.id.swb_4);
        outlineSortWb1.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * A selected outline gets the white shape drawable; otherwise it gets the transparent color
     * resource, which getDrawable returns as a ColorDrawable.
     */
    public void setOutlineBackground(boolean isSelected,RelativeLayout relativeLayout){
        if(isSelected){
            relativeLayout.setBackground(getResources().getDrawable(R.drawable.shape_sort_white));
        }else{
            relativeLayout.setBackground(getResources().getDrawable(R.color.transparent));
        }
    }

    public void setTexts(String text1, String text2, String text3) {
        btnSort1.setText(text1);
        btnSort1.setTextColor(Color.parseColor("#FF6633"));
        btnSort2.setText(text2);
        btnSort3.setText(text3);
    }

    public LinearLayout getButton1() {
        return layoutBtn1 != null ? layoutBtn1 : null;
    }

    public LinearLayout getButton2() {
        return btnSort2 != null ? layoutBtn2 : null;
    }

    public LinearLayout getButton3() {
        return btnSort3 != null ? layoutBtn3 : null;
    }


    /**
     * Increments before reading toggleStates1, so the first call after a reset shows arrowUpper
     * and later calls alternate.
     */
    public void cycleArrow1(){
        clickCount1++;
        /** 设置TextView 点击后的状态图标 */
        if(toggleStates1[clickCount1%2]){
            btnSort1.setCompoundDrawables(null, null, arrowBelow, null);
        }else{
            btnSort1.setCompoundDrawables(null, null, arrowUpper, null);
        }
    }

    /**
     * Reads the index before incrementing, so after a reset the calls return 0, 1, 2, 0 and show
     * arrowUpSelected, arrowDownSelected, then arrowNormal. The returned value tells the caller
     * which of the three states is now shown.
     */
    public int cycleSort2(){
        int index = clickCount2 % 3;
        Log.d("MSG",clickCount2 + "btn2" + clickCount2%3);
        if (clickCount2 % 3 == 0) {
            btnSort2.setCompoundDrawables(null, null, arrowUpSelected, null);
        }else if(clickCount2 % 3 == 1){
            btnSort2.setCompoundDrawables(null, null, arrowDownSelected, null);
        }else{
            btnSort2.setCompoundDrawables(null, null, arrowNormal, null);
        }
            clickCount2++;
            return index;
    }

    public int cycleSort3(){
        int index = clickCount3 % 3;
        if (clickCount3 % 3 == 0) {
            btnSort3.setCompoundDrawables(null, null, arrowUpSelected, null);
        }else if (clickCount3 % 3 == 1){
            btnSort3.setCompoundDrawables(null, null, arrowDownSelected,null);
        }else{
            btnSort3.setCompoundDrawables(null, null, arrowNormal,null);
        }
            clickCount3++;
            return index;
    }
    /**
     * Restores all three buttons and counters; unlike resetSort3, this leaves button 3 showing
     * arrowUpSelected.
     */
    public void resetAll(){
        btnSort3.setCompoundDrawables(null,null,arrowUpSelected,null);
        if (!filterDisabled)
            btnSort2.setCompoundDrawables(null, null,filterDrawable, null);
        else
            btnSort2.setCompoundDrawables(null, null, arrowNormal, null);
        btnSort1.setCompoundDrawables(null,null,arrowBelow,null);
        clickCount1 =0;
        clickCount2 =0;
        clickCount3 =0;

    }
    public void resetSort1(){
        btnSort1.setCompoundDrawables(null,null,arrowBelow,null);
        clickCount1 =0;
    }
    public void resetSort2(){
        if (!filterDisabled)
            btnSort2.setCompoundDrawables(null, null, filterDrawable, null);
        else
            btnSort2.setCompoundDrawables(null, null, arrowNormal, null);
        clickCount2 =0;
    }
    public void resetSort3(){
        btnSort3.setCompoundDrawables(null, null, arrowNormal, null);
        clickCount3 =0;
    }

    /**
     * getLocationInWindow fills x and then y, so this returns the window y of llSortView's top
     * edge.
     */
    public int getBottomY(){
        int[] xy = new int[2];
        llSortView.getLocationInWindow(xy);
        return  xy[1];
    }

    public SortWidgetButton getSortWidgetButton1(){
        return  sortWidgetButton1!=null?sortWidgetButton1:null;
    }
    /**
     * Puts sortWidgetButton1 back to the stored selection and clears its outline; the outline is
     * cleared even when the button was not found.
     */
    public void  resetSortWb1(){
        if(sortWidgetButton1!=null){
            if(!sortWb1Selected) {
                sortWidgetButton1.updateSelection(false);
            }else{
                sortWidgetButton1.updateSelection(true);
            }
        }
        setSortWB1Outline(false);
    }

    public void setSortWB1Outline(boolean isSelect){
        setOutlineBackground(isSelect,outlineSortWb1);
    }
    public void markSortWb1Selected(){
        sortWb1Selected = true;
    }

    public SortWidgetButton getSortWidgetButton4(){
        return  sortWidgetButton4!=null?sortWidgetButton4:null;
    }

    /**
     * A zero or negative count hides the badge with INVISIBLE, which keeps its space in the
     * layout; a count of 3 shows the text "3".
     */
    public void setQuntity(int q ) {
        if(q <= 0) {
            messageCountView.setVisibility(View.INVISIBLE);
        } else {
            messageCountView.setVisibility(View.VISIBLE);
            messageCountView.setText(q + "");
        }
    }
    /**
     * Sets the flag so later resets keep arrowNormal, and changes the current icon at once.
     */
    public void disableFilter() {
        filterDisabled = true;
        btnSort2.setCompoundDrawables(null, null, arrowNormal, null);
    }

    public void showNewLabel(){
        messageCountView.setVisibility(View.VISIBLE);
        messageCountView.setText("New");
    }

    /**
     * Only empties the text and leaves the visibility as it was.
     */
    public void clearLabel(){
        messageCountView.setText("");
    }

}

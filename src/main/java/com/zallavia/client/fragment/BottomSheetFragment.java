/*
 * Shows a bottom dialog that walks the user through eight picker pages in a pager that cannot be
 * swiped, built from a ScrollViewValue passed in the arguments. The confirm button reports the
 * current page's selection to the listener and moves to the next page; on the last page it closes
 * the dialog. Closing also reports the current page, with the dismissed flag set. Page index 7 is
 * the seat picker. Two tabs switch its summary text between consecutive and alternate seat
 * numbering, computed from the host activity's sell count. The host activity is cast to
 * SellTicketOnCommit wherever seat text is built.
 */
package com.zallavia.client.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.zallavia.client.R;
import com.zallavia.client.base.WheelPickerBase;
import com.zallavia.client.dailog.CustomDialog2;
import com.zallavia.client.impl.StringListPage;
import com.zallavia.client.model.ScrollViewValue;
import com.zallavia.client.processactivity.SellTicketOnCommit;
import com.zallavia.client.view.NoScrollViewPager;
import com.zallavia.client.view.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ViewFactory so the title switcher gets its TextViews from makeView, and
 * WheelSelectListener so the seat page can report moves through onItemSelected.
 */
public class BottomSheetFragment extends DialogFragment  implements ViewSwitcher.ViewFactory,WheelPickerBase.WheelSelectListener{

    public static final String ORIGE_PRICE_LIST = "origePriceList";
    /**
     * The eight pages in the order buildItems appends them, so page index equals case number minus
     * one; indices 5, 6 and 7 are addressed directly as zone, row and seat.
     */
    private List<WheelPickerBase> items = new ArrayList();
    private ScrollViewValue scrollValue;
    
    
 private    TextSwitcher titleSwitcher;
 private LinearLayout tabsLayout;
 private   TabWidget firstTab;
 private   TabWidget secondTab;
 
    /**
     * Set in onAttach and returned by getActivityRef; unlike getActivity(), it keeps the reference
     * after the fragment detaches.
     */
    private Activity activity;
    
    /**
     * The value is stored under the key that readArguments reads back. A null scrollValue leaves
     * the key out, so readArguments later gets null.
     */
    public static BottomSheetFragment newInstance(ScrollViewValue scrollValue)
    {
        Bundle bundle = new Bundle();
        if (scrollValue != null) {
            bundle.putSerializable("ScrollViewValue", scrollValue);
        }
        BottomSheetFragment fragment = new BottomSheetFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public void readArguments() {
        Bundle argument = getArguments();
        scrollValue = (ScrollViewValue) argument
                .getSerializable("ScrollViewValue");

    }

    /**
     * Cached so that repeated onCreateDialog calls return the same Dialog; the pages are built
     * once per fragment instance, which matters because buildItems only appends to items.
     */
    private Dialog dialog;
  
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = createDialog();
        }
        return dialog;
    }

   private String titleText = "";
    
    /**
     * readArguments must run before setupViews, because buildItems dereferences scrollValue.
     */
    private Dialog createDialog() {
        CustomDialog2 dr = new CustomDialog2(getActivity());
        View rootView = View.inflate(getActivity(),
                R.layout.bottomsheet_layout, null);
        readArguments();
        setupViews(rootView);
        dr.setContentView(rootView);
        return dr;

    }

    /**
     * Order matters. buildItems fills items before bindViews hands them to the adapter and
     * setTabListeners reads index 7. bindViews finds closeButton before bindButtons attaches its
     * listener.
     */
    public void setupViews(View rootView) {

        buildItems();
        bindViews(rootView);
        bindButtons(rootView);

    }

    /**
     * Each page is the picker's own view object, so isViewFromObject compares identity. Views are
     * added when instantiated and removed when the pager destroys them.
     */
    class SheetPagerAdapter extends PagerAdapter {

        List<WheelPickerBase> pageItems = new ArrayList<>();

        public SheetPagerAdapter(List<WheelPickerBase> items) {
            // Keeps the caller's list itself, so the adapter sees the same list that getItems
            // returns at construction time.
            this.pageItems = items;
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageItems.get(position).view);
            return pageItems.get(position).view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            container.removeView((View)view);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private NoScrollViewPager pager;

    private Button closeButton,confirmButton;
    
    
    /**
     * Reports the page that was showing, with dismissed set to true. Picker and next picker are
     * taken from items at the current index, and on the last page (index 7) nextPicker stays null.
     * For example, closing while on page 2 passes pickers 2 and 3.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        int currentItem = pager.getCurrentItem();
        if(listener !=null && listener instanceof SellTicketOnCommit)
        {
            WheelPickerBase currentPicker=null,nextPicker=null;
            currentPicker = getItems().get(currentItem);
            if(currentItem != getItems().size()-1)
            {
                nextPicker = getItems().get(currentItem+1);
            }
            if(currentPicker != null)
            {
                listener.onSelected(currentItem,currentPicker.getSelectedIndex(), currentPicker,nextPicker,true);
            }
        }
        Log.d("MSG", "onDismiss");
       
       
    }
    
    /**
     * The first tab starts selected, so seat text begins in consecutive mode until the second tab
     * is clicked.
     */
    public void bindViews(View rootView) {

        SheetPagerAdapter adapter = new SheetPagerAdapter(getItems());
        pager = (NoScrollViewPager) rootView.findViewById(R.id.vp_content);
        closeButton  = (Button) rootView.findViewById(R.id.btn_close);
        
        titleSwitcher = (TextSwitcher)rootView.findViewById(R.id.tv_title);
        
        tabsLayout = (LinearLayout)rootView.findViewById(R.id.ll_tabs);
        firstTab = (TabWidget)rootView.findViewById(R.id.tw_01);
        secondTab = (TabWidget)rootView.findViewById(R.id.tw_02);
        firstTab.setSelected(true);
        secondTab.setSelected(false);
        setTabListeners();
        
        
        pager.setAdapter(adapter);
        // With eight pages, this keeps up to four pages on each side of the current one attached
        // instead of recreating their views.
        pager.setOffscreenPageLimit(4);
        pager.setCurrentItem(0, false);
        
        // The factory must be set before any setText on the switcher, since the switcher builds
        // both of its TextViews through makeView when the factory is set.
        titleSwitcher.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_text_switch_in);
        Animation out = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_text_switch_out);
        titleSwitcher.setInAnimation(in);
        titleSwitcher.setOutAnimation(out);
        
    }
    
    /**
     * Captures the host activity and the seat page once. Each tab redraws the seat text from the
     * seat page's current selection, and clicking the tab that is already selected changes
     * nothing.
     */
    public void setTabListeners()
    {
        
        final SellTicketOnCommit activity = (SellTicketOnCommit) getActivity();
        final WheelPickerBase wheel = getItems().get(7);
        firstTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!firstTab.isSelected())
                {
                    firstTab.setSelected(true);
                    secondTab.setSelected(false);
                    String strBuff = formatConsecutiveSeats(activity.getSellCount(), wheel.getSelectedItem());
                    wheel.setText(strBuff);
                }
               
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!secondTab.isSelected()) {
                    secondTab.setSelected(true);
                    firstTab.setSelected(false);
                    Log.d("MSG", "valuse"+activity.getSellCount()+"select"+wheel.getSelectedIndex());
                    String strBuff = formatAlternateSeats(activity.getSellCount(), wheel.getSelectedItem(),wheel.getEndValue());
                    wheel.setText(strBuff);
                    
               }
            }
        });

    }
    
    
    /**
     * Builds every-other-seat text. "随机" returns a fixed text, and any other non-numeric wheelText
     * makes parseInt throw. Above six tickets it gives a range; for example, count 8 from "5"
     * gives 5 + 7*2 = 19, so "5-19(隔号)". Otherwise it lists the seats; for example, count 3 from
     * "5" gives "5,7,9号".
     */
    public String formatAlternateSeats(int sellCount,String wheelText,int wheelEnd)
    {
        StringBuffer buff = new StringBuffer();
        if(wheelText.equals("随机"))
        {
           return "座号随机";
        }else{
            int wheelValue = Integer.parseInt(wheelText);
            if (sellCount>6 ) {
                if (wheelValue == 0) {
                    int interval = (sellCount-1)*2;
                    return wheelValue + "-" + (interval) + "(隔号)";
                }else{
                    int interval = wheelValue +(sellCount-1)*2;
                    return wheelValue + "-" + (interval) + "(隔号)";
                    }
                
                }
                else {
                    // The "0" branches produce the same numbers as the general formula with
                    // wheelValue 0; for example, count 3 gives "0,2,4号". A sellCount of 0 or less
                    // skips the loop and returns only "号".
                    boolean beginZero = wheelText.equals("0");
                    for (int i = 0; i < sellCount; i++) {
                        if (i == sellCount - 1) {
                            if (beginZero) {
                                buff.append("" + i * 2);
                            } else {
                                buff.append("" + (wheelValue + i * 2));
                            }
                            break;
                        }
                        
                        if (beginZero) {
                            buff.append("" + i * 2);
                        } else {
                            buff.append("" + (i * 2 + wheelValue));
                        }
                        buff.append(",");
                    }
                    return buff.toString() + "号";
                }
            
        }
       
    }
    
    /**
     * Builds consecutive-seat text. Above six tickets it gives a range; for example, count 7 from
     * "5" gives "5-11(连号)". Otherwise it lists each seat; for example, count 3 from "5" gives
     * "5,6,7号".
     */
    public  String formatConsecutiveSeats(int sellCount,String wheelText)
    {
        StringBuffer buff = new StringBuffer();
        if(wheelText.equals("随机"))
        {
            return "座号随机";
        }else {
            int wheelValue = Integer.parseInt(wheelText);
            if(sellCount>6 ){
                String str =  wheelValue+"-"+(wheelValue+(sellCount-1))+"(连号)";
                return str;
            }else{
                for (int i = 0; i < sellCount; i++) {
                    if (i == sellCount - 1) {
                        buff.append("" + (wheelValue + i));
                        break;
                    }
                    buff.append("" + (wheelValue + i));
                    buff.append(",");
                }
                return buff.toString() + "号";
            }
        }
    }
    
    /**
     * Appends exactly eight pages. Page 0 holds original prices, and page 1 holds quantities "1"
     * up to getMaxQuntity(), empty if that is 0 or less. Pages 2 to 6 hold the ScrollViewValue
     * lists, and page 7 holds seat numbers in the horizontal layout with this fragment as its
     * listener. The empty fallback seat page gets no listener.
     */
    public void buildItems() {
        for (int i = 1; i <= 8; i++) {

            StringListPage fragment = null;
            switch (i) {
                case 1:
                    if (scrollValue.getOrigePriceList() != null) {
                        fragment = new StringListPage(getActivity(),scrollValue.getOrigePriceList());
                    }
                    break;
                case 2:
                    ArrayList<String> actionQunList = new ArrayList<String>();
                    int totalOperList = scrollValue.getMaxQuntity();
                    for (int j = 1; j <= totalOperList; j++) {
                        actionQunList.add("" + j);
                    }
                    fragment = new StringListPage(getActivity(),actionQunList);
                    break;
                case 3:
                    if (scrollValue.getSellMethodStrList() != null) 
                    {
                        fragment = new StringListPage(getActivity(),scrollValue.getSellMethodStrList());
                    }
                    break;
                case 4:
                    if (scrollValue.getDeliverStrList() != null) 
                    {
                        fragment = new StringListPage(getActivity(),scrollValue.getDeliverStrList());
                    }
                    break;
                case 5:
                    if (scrollValue.getDownSaleStrList() != null)
                    {
                        fragment = new StringListPage(getActivity(),scrollValue.getDownSaleStrList());
                    }
                    break;
                case 6:
                    if (scrollValue.getZoneStrList() != null)
                    {
                        fragment = new StringListPage(getActivity(),scrollValue.getZoneStrList());
                    }
                    break;
                case 7:
                    if (scrollValue.getCloumeStrList() != null)
                    {
                        fragment = new StringListPage(getActivity(),scrollValue.getCloumeStrList());
                    }
                    break;
                case 8:
                    if (scrollValue.getNumberStrList() != null)
                    {
                        fragment = new StringListPage(getActivity(),scrollValue.getNumberStrList(),R.layout.basehorizontalscrollview_layout);
                        fragment.setListener(this);
                    }
                    break;
                default:
                    break;
            }
            if (fragment == null) {
                // A null list still gets its page, empty, so the pager and the fixed positions
                // (7 is the seat picker) find one.
                fragment = i < 8 ? new StringListPage(getActivity(), new ArrayList<String>())
                        : new StringListPage(getActivity(), new ArrayList<String>(), R.layout.basehorizontalscrollview_layout);
            }

            getItems().add(fragment);

        }
    }

    /**
     * Close only dismisses, without advancing; the report still happens through onDismiss.
     */
    public void bindButtons(View rootView) {
         confirmButton = (Button) rootView.findViewById(R.id.btn_on);
         closeButton.setOnClickListener(new View.OnClickListener() {
                    

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
         confirmButton.setOnClickListener(new View.OnClickListener() 
         {
            @Override
            public void onClick(View v) 
            {
                onConfirm();
             }
          });
    }
    
    
    /**
     * Set by markJump and consumed by the next confirm, which then moves to page index 5 from
     * wherever the pager is.
     */
    boolean jumpPending = false;
    /**
     * Reports first, then advances. jumpPending is checked after the callback, so a listener that
     * calls markJump inside onSelected redirects this same confirm. For example, on page 2 with a
     * jump pending, page 2 is reported and the pager moves to 5. On page 7 it dismisses, and
     * onDismiss reports page 7 a second time with dismissed true.
     */
    public void onConfirm()
    {
        int currentItem = pager.getCurrentItem();
        Log.d("MSG","currentItem："+currentItem);
         if(listener != null && listener instanceof SellTicketOnCommit)
        {
            WheelPickerBase currentPicker=null,nextPicker=null;
            currentPicker = getItems().get(currentItem);
            if(currentItem != getItems().size()-1)
            {
                nextPicker = getItems().get(currentItem+1);
            }
            if(currentPicker != null)
            {
                listener.onSelected(currentItem, currentPicker.getSelectedIndex(), currentPicker,nextPicker,false);
            }
        	Log.d("MSG","onClickCallBack");
        	
        }
        if(jumpPending)
        {
        	currentItem = 4;
        	jumpPending = false;
        }
        if(currentItem < getItems().size()-1)
        {
        	currentItem = currentItem+1;
        	Log.d("MSG","setcurrentItem："+currentItem);
            pager.setCurrentItem(currentItem, true);
        }
        else
        {
            dismiss();
        }
        Log.d("MSG", "切换到："+currentItem);
    }
    
    public void markJump(){
    	jumpPending = true;
    }
   
    
    private OnSelectListener listener = null;
    
    
    /**
     * onConfirm and onDismiss call back only when this listener is itself a SellTicketOnCommit.
     */
    public void setListener(OnSelectListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Moves the pager to page index and selects row i there. The guard only checks that the list
     * is non-empty, so index must be within 0..7.
     */
    public void selectItem(int index,int i)
    {
        
        if(pager != null)
        {
            pager . setCurrentItem(index, true);
        }
        
        if(getItems() != null && getItems().size() > 0)
        {
            getItems().get(index).selectItem(i);
        }
        
        Log.d("MSG","selected"+i);
    }
    
    /**
     * Like selectItem but leaves the pager where it is; before buildItems has run, the list is
     * empty and nothing happens.
     */
    public void setItemSelection(int index,int i)
    {
        if(getItems() != null && getItems().size() > 0)
        {
            getItems().get(index).selectItem(i);
        }
        Log.d("MSG","Mselected"+i);
    }
    
    // 以下为滑动文字相关代码
    @Override
    public View makeView() {
        TextView createTextView = new TextView(getActivity());
        createTextView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        createTextView.setGravity(Gravity.CENTER);
        createTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        createTextView.setTextColor(this.getResources().getColor(
                R.color.black));
        
        createTextView.setText("选择原价");
        return createTextView;
    }

    /**
     * A non-empty title is shown but the tabs are left as they are. An empty title hides the
     * switcher, leaves it holding a blank, and shows the tabs.
     */
    public void showTitle(String title)
    {
        if(!TextUtils.isEmpty(title))
        {
            titleSwitcher.setText(title);
            titleSwitcher.setVisibility(View.VISIBLE);
        }else{
            titleSwitcher.setVisibility(View.GONE);
            titleSwitcher.setText(" ");
            tabsLayout.setVisibility(View.VISIBLE);
            
        }
    }
    
    public void setTabsVisible(boolean visible)
    {
        if(visible)
        {
            tabsLayout.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the tab row's space in the layout, so the pager does not shift.
            tabsLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Redraws the seat text with content as the first seat number, in whichever numbering the
     * selected tab shows. The tab clicks keep exactly one tab selected.
     */
    public void onSeatChanged(int index,String content)
    {
        final SellTicketOnCommit activity2 = (SellTicketOnCommit) getActivity();
        WheelPickerBase wheel = getItems().get(7);
        
        if(firstTab.isSelected())
        {
            String strBuff = formatConsecutiveSeats(activity2.getSellCount(), content);
            wheel.setText(strBuff);
        }else if(secondTab.isSelected())
        {
            String strBuff = formatAlternateSeats(activity2.getSellCount(), content, wheel.getEndValue());
            wheel.setText(strBuff);
        }
        
    }

    /**
     * Reached from the seat page, which buildItems gave this fragment as its listener. It skips
     * the redraw while the host is null, destroyed or finishing.
     */
    @Override
    public void onItemSelected(int position,String content)
    {
        
        final SellTicketOnCommit activity2 = (SellTicketOnCommit) getActivity();
        WheelPickerBase wheel = getItems().get(7);
        if(firstTab.isSelected())
        {
            if( activity2 != null && !activity2.isDestroyed() && !activity2.isFinishing())
            {
                String strBuff = formatConsecutiveSeats(activity2.getSellCount(), content);
                wheel.setText(strBuff);
            }
    
        }else if(secondTab.isSelected())
        {
            if (activity2 != null && !activity2.isDestroyed()
                    && !activity2.isFinishing()) {
                String strBuff = formatAlternateSeats(
                        activity2.getSellCount(), content,
                        wheel.getEndValue());
                wheel.setText(strBuff);
            }
        }
    }

    /**
     * Returns the live list, not a copy; callers that change it change the pages every index-based
     * method reads.
     */
    public List<WheelPickerBase> getItems() {
        return items;
    }

    /**
     * The adapter built in bindViews keeps the list it was given, so replacing the list afterwards
     * does not change what the pager shows.
     */
    public void setItems(List<WheelPickerBase> items) {
        this.items = items;
    }
    
    /**
     * Uses the activity stored in onAttach rather than getActivity(), so it still has a reference
     * once the fragment has detached.
     */
    public void updateSeats(String content)
    {
        SellTicketOnCommit activity2 = (SellTicketOnCommit) getActivityRef();
        WheelPickerBase wheel = getItems().get(7);
        if(firstTab.isSelected())
        {
            String strBuff = formatConsecutiveSeats(activity2.getSellCount(), content);
            wheel.setText(strBuff);
        }else if(secondTab.isSelected())
        {
            String strBuff = formatAlternateSeats(activity2.getSellCount(), content, wheel.getEndValue());
            wheel.setText(strBuff);
        }
    }
    
    
    /**
     * time is the page index, and selectIndex is that page's selected row. nextPicker is null on
     * the last page, and dismissed is true only when the call comes from onDismiss.
     */
    public interface OnSelectListener {
        public void onSelected(int time,int selectIndex,WheelPickerBase currentPicker,WheelPickerBase nextPicker,boolean dismissed);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    public Activity getActivityRef()
    {
        return activity;
    }

    /**
     * Requires the eight pages to exist. It replaces the zone, row and seat lists at indices 5, 6
     * and 7, then selects the first row of each.
     */
    public void setListText(final List<String> zones,final List<String> rows,final List<String> seats)
    {
            WheelPickerBase zoneWheel = items.get(5);
            WheelPickerBase rowWheel = items.get(6);
            WheelPickerBase seatWheel = items.get(7);
            zoneWheel.updateItems(zones);
            rowWheel.updateItems(rows);
            seatWheel.updateItems(seats);
            
            
            zoneWheel.selectItem(0);
            rowWheel.selectItem(0);
            seatWheel.selectItem(0);
                
    }
    

    /**
     * Closes the dialog the same way for either value of protocolAgreed; onDismiss then reports
     * the current page.
     */
    public void dismissSheet(boolean protocolAgreed) {
        dismiss();
    }
    /**
     * titleText is only stored and returned here; showTitle is what changes the visible title.
     */
    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}

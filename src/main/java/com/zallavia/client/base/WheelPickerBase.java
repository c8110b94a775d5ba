/*
 * Wraps a wheel picker that works in one of two modes. The first constructor inflates a vertical
 * WheelView with offset 2; the second inflates a caller-given layout holding a HorizontalWheelView
 * with offset 3 and a text field. Both constructors keep a non-empty item list and then call the
 * subclass hook onInit. The other methods route to whichever wheel the mode uses.
 */
package com.zallavia.client.base;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.zallavia.client.R;
import com.zallavia.client.fragment.BottomSheetFragment;
import com.zallavia.client.fragment.TicketEditPosFragment;
import com.zallavia.client.view.HorizontalWheelView;
import com.zallavia.client.view.WheelView;

import java.util.List;

public abstract class WheelPickerBase {
    public View view;
    private List<String> items;
    private Activity activity;
    private WheelView wheelView;
    private HorizontalWheelView horizontalWheel;
    private TextView textView;
    private boolean useCustomView;

    public interface WheelSelectListener{
        abstract void onItemSelected(int index,String item);
    }

    private WheelSelectListener listener;

    /**
     * The wheel receives items even when they are null or empty, but the field keeps them only
     * when non-empty; onInit runs inside this constructor, before subclass field initializers.
     */
    public WheelPickerBase(Activity activity, List<String> items) {
        this.activity = activity;
        initWheel(items);
        if (items != null && items.size() > 0) {
            this.items = items;
        }
        onInit();
    }
    public WheelPickerBase(Activity activity, List<String> items,int customView) {
        this.activity = activity;
        initCustomWheel(items,customView);
        if (items != null && items.size() > 0) {
            this.items = items;
        }
        onInit();
    }
    public void initWheel(List<String> items) {
        view = View.inflate(activity, R.layout.basescrollview_layout, null);
        setWheelView((WheelView) view.findViewById(R.id.wview));
        getWheelView().setOffset(2);
        getWheelView().setSeletion(0);
        getWheelView().setItems(items);
    }

    public void initCustomWheel(List<String> items,int layoutId) {
        // Set first so every later call routes to the horizontal wheel.
        useCustomView = true;
        view = View.inflate(activity, layoutId, null);
        // The layout must contain tv_values and wview; setText and getText use this view, so they
        // work only after this constructor.
        textView = (TextView)view.findViewById(R.id.tv_values);
        setHorizontalWheel((HorizontalWheelView) view.findViewById(R.id.wview));
        getHorizontalWheel().setOffset(3);
        getHorizontalWheel().setSeletion(0);
        getHorizontalWheel().setItems(items);

        getHorizontalWheel().setOnWheelViewListener(new HorizontalWheelView.OnWheelViewListener() {
          @Override
          public void onItemSelected(int index, String item) {
              // Selections reach the listener only when it is a BottomSheetFragment or
              // TicketEditPosFragment, with the offset subtracted, e.g. index 5 at offset 3
              // arrives as 2; the vertical mode never attaches this callback.
              if(getListener()!=null &&( getListener() instanceof BottomSheetFragment || getListener() instanceof TicketEditPosFragment)){
                  listener.onItemSelected(index - getHorizontalWheel().getOffset(),item);
              }
          }
        });
    }

    public void setText(String text){
        textView.setText(text);
        Logger.d((Object) text);
    }

    public String getText(){
            return textView.getText().toString();

    }

    public int getStartValue(){
        // Needs more than two items, the second of which parses as an int, e.g. ["a","10","20"]
        // gives 10; shorter lists give 0.
        if(items != null && items.size() > 2)
        return Integer.parseInt(items.get(1));
        else return 0;
    }

    public String getSelectedItem(){
        // With more than one item the selected item is returned; otherwise a fixed fallback string
        // is returned.
        if(items != null && items.size() > 1)
            return items.get(getSelectedIndex());
        else return "随机";
    }
    public int getEndValue(){
        // Same rule as getStartValue, but parses the last item: 20 for the list above.
        if(items != null &&items.size() > 2)
            return Integer.parseInt(items.get(items.size()-1));
        else return 0;
    }

    public void resetOffset() {
        if(!useCustomView)
        getWheelView().setOffset(2);
        else getHorizontalWheel().setOffset(3);
    }

    public int getSelectedIndex() {
        if(!useCustomView)
        return getWheelView().getSeletedIndex();
        else return getHorizontalWheel().getSeletedIndex();
    }

    public abstract void onInit();

    public void updateItems(List<String> items) {
        // Null or empty lists are ignored, so both the field and the wheel keep their current
        // items.
        if (items != null && items.size() > 0) {
            this.items = items;
            if(!useCustomView) getWheelView().setItems(items);
            else   getHorizontalWheel().setItems(items);
        }
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    public void setWheelView(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    public List<String> getItems() {
        return items;
    }

    public void selectItem(int i) {
        if(!useCustomView) getWheelView().setSeletion(i);
        else getHorizontalWheel().setSeletion(i);
        Log.d("MSG", "selection" + i);
    }

    public HorizontalWheelView getHorizontalWheel() {
        return horizontalWheel;
    }

    public void setHorizontalWheel(HorizontalWheelView horizontalWheel) {
        this.horizontalWheel = horizontalWheel;
    }

    public WheelSelectListener getListener() {
        return listener;
    }

    public void setListener(WheelSelectListener listener) {
        this.listener = listener;
    }
}

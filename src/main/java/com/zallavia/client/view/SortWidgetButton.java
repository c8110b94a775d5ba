/*
 * Implements a sort button as a RelativeLayout that inflates a title, an arrow and a clickable
 * inner layout. Each click swaps that layout's background, and in text mode the title colour as
 * well. XML attributes are read before the view is built, so the title, arrow visibility,
 * background mode and toggle flag are in place when initView runs. A click counter chooses between
 * two resources, the public state field selects between the normal and selected arrays, and the
 * click is then forwarded to an optional listener.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;
import com.zallavia.client.processactivity.SerchTikcetPager;

/**
 * @ClassName：SortWidgetButton
 * @Describe：排序按钮
 */
public class SortWidgetButton extends RelativeLayout {
    //箭头布局
    private ImageView arrowView;
    //标题
    private String title;
    //标题控件
    private TextView titleView;
    //控件对象的状态
    public SortState state;
    /**
     * Changed from outside only through setIsSelectedCurrentState; clicks read it but never update
     * it.
     */
    enum SortState{
        NOMALLY,//默认状态
        SELECTED,//被选中状态
    }
    //listener
    private SortClickListener clickListener;

    private int index = 0;
    /**
     * When true, clicks swap between the background arrays picked by state; when false, clicks
     * swap text-mode backgrounds and title colours together.
     */
    private  boolean backgroundMode = true; // 判断是设置背景色还是前景色
    private SearchPopupWindow sortHolder;

    /**
     * When false, clicks leave the look unchanged but still reach the click listener.
     */
    private boolean toggleable = true; // 点击能否切换 sort状态
    private ListView listView;
    private SerchTikcetPager.PopListAdapter searchListener;

    // 使用背景样式
    private int[] normalBackgrounds = {
            R.drawable.shape_sort_gray, R.color.transparent
    };
    /**
     * Index 1 of both state arrays is a transparent colour, so the first click in background mode
     * clears the background.
     */
    private int[] selectedBackgrounds = {
            R.drawable.shape_sort_select_outline, R.color.transparent
    };
    // 不使用背景样式时的背景
    private int[] textModeBackgrounds = {
            R.drawable.shape_sort_gray, R.drawable.shape_sort_select_outline
    };
    // 不使用背景样式时的文字颜色
    private int[] textColors = {
            R.color.black, R.color.shape_sort_outline_text
    };


    private Drawable upperArrow; // 向上的箭头
    private Drawable belowArrow; // 向下的箭头
    /**
     * 是否显示箭头
     */
    private boolean showArrow;
    private RelativeLayout sortLayout;


    // 按钮的状态,默认为false,true代表处于选中状态
    private boolean[] toggleStates = {false, true};

    /**
     * Without attributes showArrow keeps its false default, so the arrow is hidden, while
     * backgroundMode and toggleable stay true.
     */
    public SortWidgetButton(Context context) {
        super(context);
        initView();
    }

    public SortWidgetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public SortWidgetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView();
    }

    /**
     * 设计思想:  点击第一次的时候,背景色为 selected background,再次点击变成 normal background
     * 这样记住上次的状态
     * @param selected
     */
    private int clickCount = 0; // 记录点击次数
    private int stateIndex = 0; // 角标,准备设置状态
    public void updateSelection(boolean selected) {
        clickCount += 1;
        // The parity of the counter picks the resource: the first call uses index 1, the second
        // index 0, and so on. In text mode, odd clicks show the outline and highlight colour, and
        // even clicks show grey with black text.
        stateIndex = clickCount % 2; // selected background 和 normal background
        Resources resources = getContext().getResources();
        if (backgroundMode) {
            Drawable background = null;
            if (!selected) {
                background = resources.getDrawable(normalBackgrounds[stateIndex]);
            } else {
                background = resources.getDrawable(selectedBackgrounds[stateIndex]);
            }
            if (background != null) {
                sortLayout.setBackgroundDrawable(background);
            }
        } else {
            Drawable background = resources.getDrawable(textModeBackgrounds[stateIndex]);
            if (background != null) {
                sortLayout.setBackgroundDrawable(background);
            }
            titleView.setTextColor(getResources().getColor(textColors[stateIndex]));
        }
    }
    //初始化UI
    public  void initView() {
        View inflate = View.inflate(getContext(), R.layout.sort_bottom_widget_layout, null);
        titleView = inflate.findViewById(R.id.tv_title_sort);
        arrowView = inflate.findViewById(R.id.iv_rightarrow);
        sortLayout = inflate.findViewById(R.id.rl_sort_lay);
        // The child views must be found before initBackground and loadDrawables, which set their
        // backgrounds.
        if (!showArrow) {
            arrowView.setVisibility(View.GONE);
        }
        initBackground();
        loadDrawables();
        state = SortState.NOMALLY;
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Clicks are taken by the inner layout, not by this view itself.
        sortLayout.setOnClickListener(view -> onSortClick(view));
        // The inflated tree is added as a child of this layout, which is why inflate is called
        // with no parent.
        addView(inflate);
    }

    private void onSortClick(View view) {
        if (toggleable) {
            // In the default state each click passes false, so the normal background array is
            // used; only a state change made from outside switches to the selected array.
            if (state == SortState.NOMALLY) {
                updateSelection(false);
            } else {
                updateSelection(true);
            }
        }
        // The listener is called whether or not any toggling happened.
        if (clickListener != null && clickListener instanceof SortClickListener) {
            SortClickListener listener = clickListener;
            listener.OnClickListener(view);
        }
    }

    private void initBackground() {
        setDefaultBackground();
    }

    private void setDefaultBackground() {
        Resources resources = this.getResources();
        Drawable drawable;
        drawable = resources.getDrawable(R.drawable.shape_sort_gray);
        sortLayout.setBackground(drawable);
    }



    /**
     * 读取xml属性
     * @param context
     * @param attrs
     */
    private  void readAttributes(Context context,AttributeSet attrs) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sortbtn);

            if (typedArray != null) {

                // Index 3 is read as the title, 0 as background mode, 1 as arrow visibility and 2
                // as the toggle flag; each boolean defaults to true when absent.
                String titleText=typedArray.getString(3);
                boolean backgroundMode = typedArray.getBoolean(0, true);
                boolean showArrow = typedArray.getBoolean(1, true);
                boolean toggle = typedArray.getBoolean(2, true);

                this.title=titleText;
                this.backgroundMode = backgroundMode;
                this.showArrow = showArrow;
                this.toggleable = toggle;
                typedArray.recycle();
            }

    }

    /**
     * 加载drawable
     */
    private void loadDrawables() {
        upperArrow = this.getResources().getDrawable(R.drawable.upperxxx);
        belowArrow = this.getResources().getDrawable(R.drawable.belowxxx);
        // The arrow starts with the downward drawable.
        showDownArrow();
    }

    /**
     * 显示向下箭头
     */
    private void showDownArrow() {
        arrowView.setBackgroundDrawable(belowArrow);
    }
    private void showUpArrow() {
        arrowView.setBackgroundDrawable(upperArrow);
    }

    /**
     * 设置标题并隐藏箭头
     */
    public void setMyTitle(String title){
        // A null or empty title is ignored, leaving the text, colour and arrow as they were.
        if(!TextUtils.isEmpty(title)){
            this.title=title;
            titleView.setText(title);
            // In text mode a later click overwrites this colour with one from textColors.
            titleView.setTextColor(getResources().getColor(R.color.sort_title_color_common_red));
            arrowView.setVisibility(GONE);
        }
    }



    /**
     * 点击事件(开放接口自行处理)
     * @param clickListener
     */
    public void setSortButtonOnClickLister(SortClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 公开修改 item状态方法
     * @param currentState
     */
    public void setIsSelectedCurrentState(SortState currentState){
        // Only stores the value; nothing changes on screen until the next click reads it.
        this.state = currentState;
    }

    /**
     * 点击事件接口
     */
    public interface SortClickListener {
        void OnClickListener(View view);
    }


}

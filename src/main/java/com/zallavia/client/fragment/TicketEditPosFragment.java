/*
 * Shows a bottom dialog of up to four wheel-picker pages in a non-swipeable pager and reports the
 * confirmed choice to a listener. createDialog loads the serialized ScrollViewValue, builds one
 * page per list, then wires the pager, the two seat-mode tabs and the buttons, and each step
 * depends on the one before it. The third page is the seat-number picker: its item changes call
 * back into onItemSelected, which rewrites that page's text as a consecutive or alternate seat
 * list, depending on the selected tab and the ticket quantity of the hosting TicketAreadySell.
 * Confirm passes the current page and the one after it to the listener, then dismisses.
 */
package com.zallavia.client.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.zallavia.client.R;
import com.zallavia.client.base.WheelPickerBase;
import com.zallavia.client.dailog.CustomDialog2;
import com.zallavia.client.impl.StringListPage;
import com.zallavia.client.model.ScrollViewValue;
import com.zallavia.client.processactivity.TicketAreadySell;
import com.zallavia.client.view.NoScrollViewPager;
import com.zallavia.client.view.TabWidget;

import java.util.ArrayList;
import java.util.List;

public class TicketEditPosFragment extends DialogFragment implements WheelPickerBase.WheelSelectListener {

	private TextSwitcher titleSwitcher;
	private ScrollViewValue scrollValue;
	/**
	 * Page to open on first show. It is read only in initViewPager, so setSelectedIndex must come
	 * before the dialog is created; index 2 also makes the seat-mode tabs visible.
	 */
	private int selectedIndex = 0;
	private TabWidget consecutiveTab,alternateTab;
	private NoScrollViewPager viewPager;
	private Button closeButton, confirmButton;
	private Dialog dialog;
	private LinearLayout tabsLayout;
	/**
	 * Filled by buildPages in page order; an entry is null when the matching list in scrollValue
	 * is null. The pager adapter holds this same list, not a copy.
	 */
	private List<WheelPickerBase> pages = new ArrayList<WheelPickerBase>();
	private PosSelectListener listener = null;

	/**
	 * The value is stored under the "ScrollViewValue" key only when non-null, and loadArguments
	 * reads that key back.
	 */
	public static TicketEditPosFragment newInstance(ScrollViewValue value) {
		Bundle bundle = new Bundle();
		if (value != null) {
			bundle.putSerializable("ScrollViewValue", value);
		}
		TicketEditPosFragment posFragment = new TicketEditPosFragment();
		posFragment.setArguments(bundle);
		return posFragment;
	}

	/**
	 * scrollValue stays null when the fragment was built with a null value, and buildPages needs
	 * it non-null.
	 */
	public void loadArguments() {
		scrollValue = (ScrollViewValue) getArguments().getSerializable(
				"ScrollViewValue");
	}

	private Activity activity;
	private View contentView;

	public static final String ORIGIN_PRICE_LIST_KEY = "origePriceList";


	public TicketEditPosFragment() {
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built once per fragment instance; later calls return the same object with
		// its views and pages already set up.
		if(dialog == null){
			dialog = createDialog();
		}
		return dialog;
	}

	private Dialog createDialog() {
		CustomDialog2 dialog1 = new CustomDialog2(getActivity());
		contentView = View.inflate(getActivity(), R.layout.bottomsheet_layout,null);
		Log.d("MSG", "initDialog");
		// Arguments must load before initViews because buildPages reads scrollValue.
		loadArguments();
		initViews(contentView);
		dialog1.setContentView(contentView);
		return dialog1;
	}

	public void initViews(View view) {
		// Pages come first because the adapter and the tab listeners take them from getPages();
		// the pager step also finds closeButton, which initButtons then uses.
		buildPages();
		initViewPager(view);
		initButtons(view);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reached on every dismissal, including the close button and the dismiss in
		// confirmSelection; the listener is notified only by confirmSelection.
		super.onDismiss(dialog);
		Log.d("MSG", "onDismiss");
	}

	public void initViewPager(View view) {
		Log.d("MSG", "initViewPager");
		PosPagerAdapter adapter = new PosPagerAdapter(getPages());
		viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_content);
		closeButton = (Button) view.findViewById(R.id.btn_close);
		
		titleSwitcher = (TextSwitcher) view.findViewById(R.id.tv_title);
		tabsLayout = (LinearLayout) view.findViewById(R.id.ll_tabs);
		Log.d("MSG","tab layout"+tabsLayout);
		consecutiveTab = (TabWidget) view.findViewById(R.id.tw_01);
		alternateTab = (TabWidget) view.findViewById(R.id.tw_02);

		// The consecutive tab starts selected, so seat text uses the consecutive format until the
		// alternate tab is clicked.
		consecutiveTab.setSelected(true);
		alternateTab.setSelected(false);
		bindTabClicks();
		//设置adapter
		viewPager.setAdapter(adapter);
		//设置预加载页数
		viewPager.setOffscreenPageLimit(4);
		// 设置当前选择的页
		Log.d("MSG", "init selectID");
		// Only an index inside the page count is applied; otherwise the pager stays on page 0.
		// Hiding uses INVISIBLE, so the tab row keeps its space in the layout.
		if (adapter.getCount() - 1 >= selectedIndex) {
			if(selectedIndex == 2){
				setTabsVisible(true);
			}else{
				setTabsVisible(false);
			}
			viewPager.setCurrentItem(selectedIndex, false);
		}
		Animation slideInAnim = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_text_switch_in);
		Animation slideOutAnim = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_text_switch_out);
        titleSwitcher.setInAnimation(slideInAnim);
        titleSwitcher.setOutAnimation(slideOutAnim);
	}

	public void bindTabClicks() {
		// The activity and page 2 are captured once here; page 2 must be non-null, and a host that
		// is not a TicketAreadySell makes the cast throw. Clicking the tab already selected does
		// nothing; otherwise the tabs swap and the seat text is rebuilt from the ticket quantity
		// and the picker's current item.
		final TicketAreadySell activity = (TicketAreadySell) getActivity();
		final WheelPickerBase tickets = getPages().get(2);
		consecutiveTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (consecutiveTab.isSelected()) {
					return;
				} else {
					consecutiveTab.setSelected(true);
					alternateTab.setSelected(false);
					tickets.setText(formatConsecutiveSeats(Integer
							.parseInt(activity.getTicketQuantity()),
							tickets.getSelectedItem()));
				}
			}
		});
		alternateTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (alternateTab.isSelected()) {
					return;
				} else {
					alternateTab.setSelected(true);
					consecutiveTab.setSelected(false);
					Log.d("MSG", "valuse" + activity.getTicketQuantity()
							+ "select" + tickets.getSelectedIndex());
					tickets.setText(formatAlternateSeats(
							Integer.parseInt(activity.getTicketQuantity()),
							tickets.getSelectedItem(), tickets.getEndValue()));
				}
			}
		});
	}

	// 根据票数和起始位置计算隔座结果
	public String formatAlternateSeats(int ticketCount, String value, int maxPos) {
		// Seats step by 2 from the chosen start. Up to six tickets are listed one by one: 3
		// tickets from "5" give "5,7,9号", and from "0" give "0,2,4号". Above six only the range is
		// shown: 8 tickets from 5 give "5-19(隔号)". A value that is neither "随机" nor a number makes
		// parseInt throw NumberFormatException.
		StringBuilder result = new StringBuilder();
		if (value.equals("随机")) {
			return "座号随机";
		} else {
			int startPos = Integer.parseInt(value);
			if (ticketCount > 6) {
				// With start 0 the last seat is (ticketCount - 1) * 2, so 8 tickets yield
				// "0-14(隔号)".
				if (startPos == 0) {
					result.append(startPos + "-" + (ticketCount - 1) * 2)
							.append("(隔号)");
				} else {
					result.append(startPos + "-" + (startPos + (ticketCount - 1) * 2))
							.append("(隔号)");
				}
				return result.toString();
			} else {
				boolean flag = value.equals("0");
				for (int i = 0; i < ticketCount; ++i) {
					// The last seat is appended without a trailing comma; a count of 0 skips the
					// loop and returns only "号".
					if (i == ticketCount - 1) {
						if (flag) {
							result.append(i * 2);
						} else {
							result.append(startPos + i * 2);
						}
						break;
					}
					if (flag) {
						result.append(i * 2);
					} else {
						result.append(startPos + i * 2);
					}
					result.append(",");
				}
				return result + "号";
			}
		}
	}

	// 根据票数和起始位置计算连续性结果
	public String formatConsecutiveSeats(int ticketCount, String value) {
		// Seats step by 1: 3 tickets from "5" give "5,6,7号", while more than six collapse to a
		// range, 8 from 5 giving "5-12(连号)". The "随机" and number-parsing rules are the same as in
		// the alternate format.
		StringBuilder result = new StringBuilder();
		if (value.equals("随机")) {
			return "座号随机";
		} else {
			int startPos = Integer.parseInt(value);
			if (ticketCount > 6) {
				return startPos + "-" + (startPos + ticketCount - 1) + "(连号)";
			} else {
				for (int i = 0; i < ticketCount; ++i) {
					if (i == ticketCount - 1) {
						result.append(startPos + i);
						break;
					}
					result.append(startPos + i);
					result.append(",");
				}
				return result + "号";
			}
		}
	}

	public void buildPages() {
		// 初始化数据源
		Log.d("MSG", "initData");
		StringListPage page = null;
		// Walks the kinds ZONE to SELL in order and adds one entry for each, null included, so the
		// four positions stay fixed: zone 0, column 1, number 2, sell 3.
		for (int i = ZONE; i <= SELL; ++i) {
			page = null;
			switch (i) {
			case ZONE:
				if (scrollValue.getZoneStrList() != null) {
					page = new StringListPage(getActivity(),
							scrollValue.getZoneStrList());
				}
				break;
			case COLUMN:
				if (scrollValue.getCloumeStrList() != null) {
					page = new StringListPage(getActivity(),
							scrollValue.getCloumeStrList());
				}
				break;
			case NUMBER:
				if (scrollValue.getNumberStrList() != null) {
					page = new StringListPage(getActivity(),
							scrollValue.getNumberStrList(),
							R.layout.basehorizontalscrollview_layout);
					// Only the number page reports item changes to this fragment, which is why
					// onItemSelected works on page 2.
					page.setListener(this);
				}
				break;
			case SELL:
				if ( scrollValue.getSellMethodStrList()!= null) {
					page = new StringListPage(getActivity(),
							 scrollValue.getSellMethodStrList());
				}
				break;
			default:
				break;
			}
			getPages().add(page);
		}
	}

	public void initButtons(View view) {
		confirmButton = (Button) view.findViewById(R.id.btn_on);
		confirmButton.setText("确定");

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing dismisses without notifying the listener.
				TicketEditPosFragment.this.dismiss();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmSelection();
			}
		});
	}

	public void confirmSelection() {
		// 获取当前页的索引
		int index = viewPager.getCurrentItem();
		// 通知监听器
		if (listener != null) {
			// 更新当前页的编辑内容
			if (listener instanceof TicketAreadySell) {
				// The callback fires only when the listener is a TicketAreadySell and the current
				// page is non-null; the next page is null when the current one is last.
				WheelPickerBase   currentTickest = getPages().get(index);
				WheelPickerBase   nextTickest = null;
				if (index != getPages().size() - 1) {
					 nextTickest = getPages().get(index + 1);
				}
				if (currentTickest != null) {
					listener.onSelectionConfirmed(index,
							currentTickest
									.getSelectedIndex(),
							currentTickest,nextTickest);
				}
			}
		}
		// Dismisses whether or not the listener was called.
		this.dismiss();
	}

	public void setListener(PosSelectListener listener) {
		this.listener = listener;
	}

	public void selectPage(int tabIndex, int selectedIndex) {
		// 设置当前选择的页
		if (viewPager != null) {
			// Before the dialog is built the pager is null and is skipped, but the item selection
			// below still needs a non-null page at tabIndex, or it throws.
			viewPager.setCurrentItem(tabIndex, true);
			Log.d("MSG", "selected" + tabIndex);
		}
		// 设置同一页的选中项
		if (getPages() != null && getPages().size() > 0) {
			getPages()
					.get(tabIndex).selectItem(selectedIndex);
		}
		Log.d("MSG", "selected" + selectedIndex);
	}

	public void setTitle(String title) {
		// 设置标题
		if (!TextUtils.isEmpty(title)) {
			// An empty or null title hides the switcher and forces the tab row visible.
			titleSwitcher.setText(title);
			titleSwitcher.setVisibility(View.VISIBLE);
		} else {
			titleSwitcher.setVisibility(View.GONE);
			titleSwitcher.setText(" ");
			tabsLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setTabsVisible(boolean value) {
		// 设置切换标签的可见性
		if (value) {
			tabsLayout.setVisibility(View.VISIBLE);
		} else {
			 tabsLayout.setVisibility(View.INVISIBLE);
		}
	}

	public List<WheelPickerBase> getPages() {
		return pages;
	}

	public void setPages(List<WheelPickerBase> pages) {
		this.pages = pages;
	}
	
	public void updateSelection(String value){
		WheelPickerBase tickest = null;
		final TicketAreadySell activity = (TicketAreadySell) getAttachedActivity();
		 // Uses the activity saved in onAttach rather than getActivity(); when neither tab is
		 // selected the text is left unchanged.
		 tickest = getPages().get(2);
		 if (consecutiveTab.isSelected()) {
			 tickest.setText(formatConsecutiveSeats(Integer
						.parseInt(activity.getTicketQuantity()),value));
		}else if (alternateTab.isSelected()) {
			tickest.setText(formatAlternateSeats(
					Integer.parseInt(activity.getTicketQuantity()),value,tickest.getEndValue()));
		}
	     
	}
    /**
     * Called only from confirmSelection.
     */
    public interface PosSelectListener{
    	/**
    	 * 当内容编辑完成时调用这个方法
    	 * @param tabIndex 当前选择的页索引
    	 * @param selectedIndex 选中项的索引
    	 * @param SellArea 当前页
    	 * @param SellRule 下一页，当前页为最后一页时为 null
    	 */
    	void onSelectionConfirmed(int tabIndex, int selectedIndex, WheelPickerBase SellArea, WheelPickerBase SellRule);
    }
	/**
	 * Page kinds walked by buildPages; a kind's position in the pages list is its value minus 1.
	 */
	private static final int ZONE = 1, COLUMN = 2, NUMBER = 3, SELL = 4;
    class PosPagerAdapter extends PagerAdapter{
    	
    	List<WheelPickerBase> items;
    	
    	PosPagerAdapter(List<WheelPickerBase> items){
    		this.items = items;
    	}
    	
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A null page gets an empty placeholder view so positions keep lining up with the
			// pages list; isViewFromObject relies on the returned key being the view that was
			// added.
			if (items.get(position) == null) {
				View empty = new View(container.getContext());
				container.addView(empty);
				return empty;
			}
			container.addView(items.get(position).view);
			return items.get(position).view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
    	
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for getAttachedActivity, which updateSelection reads.
		this.activity = activity;
	}
	
	public Activity getAttachedActivity(){
		return activity;
	}

	public void closeDialog(boolean in) {
		dismiss();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
     * 在指定位置的文字发生改变时调用
     * @param position 选中项的索引
     * @param value 选中项的文字
     */
	@Override
	public void onItemSelected(int position, String value) {
		 final TicketAreadySell activity = (TicketAreadySell) getActivity();
		 WheelPickerBase tickest = getPages().get(2);
		 if (consecutiveTab.isSelected()) {
			 // Returns early once the host is gone or closing; the cast above still throws if the
			 // host is not a TicketAreadySell.
			 if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				 return;
			 }
			 tickest.setText(formatConsecutiveSeats(Integer
						.parseInt(activity.getTicketQuantity()),value));
		}else if (alternateTab.isSelected()) {
			 if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				 return;
			 }
			tickest.setText(formatAlternateSeats(
					Integer.parseInt(activity.getTicketQuantity()),value,tickest.getEndValue()));

		}
	}
	
}

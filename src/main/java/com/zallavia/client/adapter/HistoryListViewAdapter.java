/*
 * Binds a list of ticket records to swipeable rows showing quantity, sell price, delivery mode,
 * seat zone and a status label, plus a price tier looked up by each ticket's event_price_id. Each
 * row is a SwipeItemView wrapping an inflated layout, and a slide listener keeps at most one row
 * open by shrinking the previously opened one. Tapping a row's delete holder removes the ticket
 * from the list at once, then posts a delete request whose callbacks add it back on a nonzero
 * error code or a failure. The lists and map are stored as passed in, so removals and additions
 * here change the caller's objects too.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvabex.client.utils.CommonUtils;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.Config;
import com.zallavia.client.httpprams.BaseRequestParams;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.net.NetUtils;
import com.zallavia.client.view.CustomSwipeListView;
import com.zallavia.client.view.SwipeItemView;

import java.util.HashMap;
import java.util.List;

/**
 * 我要出售--在售的票 listview
 *
 */

public class HistoryListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Backing list for getCount, getItem and getState, changed directly by delete clicks and the
	 * request callbacks.
	 */
	private List<SessionSingleModel.SessionItemDetail> mticketList;
	private List<SessionSingleModel.SessionItem> mpriceList;
	/**
	 * Keyed by event_price_id; getView reads the tier's price from the entry for each ticket.
	 */
	private HashMap<String, SessionSingleModel.SessionItem> priceMap;
	private Context context;
	
	/**
	 * The row that last reported slide status 2; a later slide on another row shrinks it.
	 */
	private  SwipeItemView mLastSlideViewWithStatusOn;
	/**
	 * Supplies the URL used for the delete request.
	 */
	private ApiInfo jniApiInfo = ApiInfo.getInstance(); 
	
	
	/**
	 * Holds the row's looked-up views; it is stored as the row's tag so a reused row skips
	 * findViewById.
	 */
	private static class ViewHolder {
		public TextView minPrice;
		public TextView count;
		public TextView sellPrice;
		public TextView postStyle;
		public TextView detailZone;
		public TextView stateTextView;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			minPrice = (TextView) view.findViewById(R.id.detail_pricemin);
			count = (TextView) view.findViewById(R.id.detail_count);
			sellPrice = (TextView) view
					.findViewById(R.id.detail_pricecustome);
			postStyle = (TextView) view.findViewById(R.id.detail_post);
			detailZone = (TextView) view.findViewById(R.id.detail_zone);
			stateTextView = (TextView) view.findViewById(R.id.detail_status);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	public HistoryListViewAdapter(Context context, List<SessionSingleModel.SessionItemDetail> mMessageItems, List<SessionSingleModel.SessionItem> priceList, HashMap<String, SessionSingleModel.SessionItem> priceMap) {
		mInflater = LayoutInflater.from(context);
		mticketList = mMessageItems;
		mpriceList = priceList;
		this.priceMap = priceMap;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mticketList.size();
	}

	@Override
	public SessionSingleModel.SessionItemDetail getItem(int position) {
		// Only an empty list yields null; for a non-empty list the index goes straight to
		// List.get.
		return mticketList.size()>0?mticketList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Every row this adapter returns is a SwipeItemView, so a recycled convertView can be cast
		// back to one.
		SwipeItemView slideView = (SwipeItemView) convertView;
		ViewHolder holder;
		if (slideView == null ) {
			View itemView = mInflater.inflate(R.layout.history_listview_items, null);

			slideView = new SwipeItemView(context);
			slideView.setContentView(itemView);
			
			holder = new ViewHolder(slideView);
			
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				
				@Override
				public void onSlide(View view, int status) {
					// 只保留一个处于展开状态的条目
					if (mLastSlideViewWithStatusOn!=null&&mLastSlideViewWithStatusOn!=view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// Only status 2 records the view as the open row; other statuses leave the
					// record unchanged.
					if (status == 2) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});

			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		final SessionSingleModel.SessionItemDetail ticketInfo = getItem(position);		
		final SessionSingleModel.SessionItem info = priceMap.get(ticketInfo.event_price_id);
		
		// The item the list holds as focused is collapsed on every bind, not only for this row.
		if (CustomSwipeListView.mFocusedItemView!=null) {
			CustomSwipeListView.mFocusedItemView.shrink();
		}
		holder.minPrice.setText(info.price);

		if (ticketInfo!=null) {
			holder.count.setText(ticketInfo.quantity+"");
			holder.sellPrice.setText(ticketInfo.price);
			// Delivery "0" shows both methods, "1" shows express only, and any other value shows
			// on-site only.
			if (ticketInfo.delivery.equals("0")) {
				holder.postStyle.setText("快递配送|现场配送");
				
			}else if (ticketInfo.delivery.equals("1")) {
				holder.postStyle.setText("快递配送");
			}else {
				holder.postStyle.setText("现场配送");
			}
			
			// The status label is filled only when the stored ViewPagerName is SellTicketPager;
			// otherwise it is cleared.
			if (Config.getString(context, "ViewPagerName").equals("SellTicketPager")) {
				holder.stateTextView.setText(getState(position));
			}else {
				holder.stateTextView.setText("");
			}
		}
		
		// Section and row are joined with no separator, so "A" and "12" give "A12"; only two empty
		// parts give the random-seat text.
		String showString = ticketInfo.getSection()+""+ticketInfo.getRow();
		
		if (showString.isEmpty()) {
			holder.detailZone.setText("座位随机");
			Log.i("MSG", "showString"+showString);
		}else {
			holder.detailZone.setText(showString);
			Log.i("MSG", "showString"+showString);
		}
		
		// position is captured per bind. The row leaves the local list before the server answers,
		// and a failed or refused delete puts it back at the end of the list.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mticketList.remove(position);
				deleteOnSaleTicket(ticketInfo.id+"", ticketInfo);
				notifyDataSetChanged();
			}
		});
		
		return slideView;
	}
	
	
	/**
	 * 获取票的状态文字
	 * @param position 位置
	 * @return
	 */
	private String getState(int position){
		
		if (mticketList==null) {
			return null;
		}
		
		String status = mticketList.get(position).getStatus();
		String deposit = mticketList.get(position).getDeposit();
		String user_verified = mticketList.get(position).getUser_verified();
		String checked = mticketList.get(position).getChecked();
	 	String  status_str = mticketList.get(position).getStatus_str();
		
		// For user_verified "0": deposit "0" or "1" shows status_str only while status is "0";
		// deposit "2" shows status_str, or "-" if empty, when checked is "0" or "2", else blank.
		// For user_verified "1": status "0" shows status_str or "-", else blank. Any other
		// user_verified or deposit value returns null.
		if (user_verified.equals("0")) {
			
			if (deposit.equals("1")) {
				return status.equals("0")?status_str:"";
				
			}else if (deposit.equals("0")) {
				return status.equals("0")?status_str:"";
				
			}else if (deposit.equals("2")) {
				if (checked.equals("0")) {
					return status_str.isEmpty()?"-":status_str;
				}else if (checked.equals("2")) {
					return status_str.isEmpty()?"-":status_str;
				}else {
					return "";
				}
			}
		}else if (user_verified.equals("1")) {
			Log.i("MSG", "user_verified");
			return status.equals("0")?status_str.isEmpty()?"-":status_str:"";
		}
	
		return null;
	}
	
	private void deleteOnSaleTicket(String ticketId, final SessionSingleModel.SessionItemDetail ticketInfo){
		// Seconds since the epoch, sent as the signed timestamp parameter.
		String timString = CommonUtils.getTimeStamps();
		/**
		 * 服务器验证参数
		 */
		String pramsStrings[] = new String[]{"ticket_id",ticketId,"timestamp",timString};
		BaseRequestParams bParams  = new BaseRequestParams(pramsStrings);
		
		/**
		 * 业务参数
		 */
		bParams.addOtherParams(new String[]{"user_id", Config.getString(context, "User_Id"),"token",Config.getToken(context),
				"ticket_id",ticketId
		});
		RequestParams prams = bParams.getRequestParams();
		/**
		 * 删除在售票
		 */
		NetUtils.getDataFromServer(HttpRequest.HttpMethod.POST, prams, jniApiInfo.getDELETEONSALETICKET(), new NetUtils.onSuccessHandler() {				
			@Override
			public void onSuccess(ResponseInfo responString) {
				
				String result = (String) responString.result;
				Log.i("MSG", "del"+result);
				// An error code of 0 counts as success and leaves the row removed.
				if (NetUtils.getErrorCode(result) != 0) {
					mticketList.add(ticketInfo);
					notifyDataSetChanged();
				}
			}
		}, new NetUtils.onFailureHander() {		
			@Override
			public void onFaile(String responString) {
				mticketList.add(ticketInfo);
				notifyDataSetChanged();
			}
		});						
	}
}

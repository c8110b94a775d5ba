/*
 * Lists buy notices in a vertical RecyclerView, one row per notice showing its title and content.
 * The layout is inflated and bound in onCreateView, the layout manager and adapter are attached in
 * onActivityCreated once the bound field is set, and the binding is released in onDestroy.
 */
package com.zallavia.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallavia.client.R;
import com.zallavia.client.improve.bean.ShowBean;

import java.util.List;

public class TipFrag extends Fragment {
	private Unbinder binder;
	@BindView(R.id.recycler_tip1)
	RecyclerView recyclerTip1;
	private List<ShowBean.BuyNoticeBean> notices;
    /**
     * The list is kept by reference and not put in the arguments, so an instance made through the
     * empty constructor shows no rows.
     */
    public TipFrag(List<ShowBean.BuyNoticeBean> notices){
    	this.notices = notices;
	}

	public TipFrag(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_tip1,container,false);
	   binder = ButterKnife.bind(this,view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each call creates a new adapter, which reads the notices field directly rather than a
		// copy.
		recyclerTip1.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerTip1.setAdapter(new TipsAdapter());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the bound view; a second unbind throws IllegalStateException. There is none
		// when the fragment goes before it had a view, as with a closing TipsDialog.
		if (binder != null) {
			binder.unbind();
		}
	}

	class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipsHolder>{

		@Override
		public TipsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TipsHolder(LayoutInflater.from(getActivity()).inflate(R.layout.tip_item,parent,false));
		}

		@Override
		public void onBindViewHolder(TipsHolder holder, int position) {
		 // Row order follows the order of the list; position comes straight from the RecyclerView.
		 holder.tipTitle.setText(notices.get(position).getTitle());
		 holder.tipMsg.setText(notices.get(position).getContent());
		}

		@Override
		public int getItemCount() {
			return notices!=null?notices.size():0;
		}

		 class TipsHolder extends RecyclerView.ViewHolder{
			 @BindView(R.id.tip_title)
			 TextView tipTitle;
			 @BindView(R.id.tip_msg)
			 TextView tipMsg;
			 TipsHolder(View itemView) {
				 super(itemView);
				 ButterKnife.bind(this,itemView);
			 }
		 }


	}
}

/*
 * Shows one session's ticket price list as a page. The host passes every piece of session data
 * into the constructor, onCreateView inflates the layout and binds ticketsList, and
 * onActivityCreated posts a signed request to the price-list endpoint through
 * AccountService.requestWithTokenRetry. The response body is parsed into a GridListPriceBean and,
 * when its list is non-empty, handed with the stored session data to a TicketListAdapter. None of
 * this data is saved in a Bundle, so a page that Android rebuilds through the empty constructor
 * removes itself in onCreate.
 */
package com.zallavia.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.zallavia.client.R;
import com.zallavia.client.adapter.TicketListAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.improve.bean.SubjectDetailBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All fields hold references handed in by the host rather than Bundle arguments, so after
 * recreation through the no-argument constructor every one of them is null.
 */
public class VpTicketPager extends Fragment {

    private Unbinder unbinder;
    private SessionSingleModel session;
    private SubjectDetailBean subjectDetail;
    private String eventId,
            sessionId,
            eventTitle,
            eventCity,
            sessionTitle;
    private ArrayList<SessionSingleModel.SessionItem> sessionItems;
    private ArrayList<SessionSingleModel.SessionItemDetail> sessionItemDetails;
    private HashMap<String, SessionSingleModel.SessionItem> sessionItemMap;
    private Activity activity;

    /**
     * Stores the host's lists and map without copying them, so the adapter built later sees any
     * changes the host has made to them in the meantime.
     */
    public VpTicketPager(Activity activity, ArrayList<SessionSingleModel.SessionItem> sessionItems, ArrayList<SessionSingleModel.SessionItemDetail> sessionItemDetails, HashMap<String, SessionSingleModel.SessionItem> sessionItemMap, SessionSingleModel session, String eventId, String sessionId, String sessionTitle, String eventTitle, String eventCity, SubjectDetailBean subjectDetail) {
        this.activity = activity;
        this.sessionItems = sessionItems;
        this.sessionItemDetails = sessionItemDetails;
        this.sessionItemMap = sessionItemMap;
        this.session = session;
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.sessionTitle = sessionTitle;
        this.eventTitle = eventTitle;
        this.eventCity = eventCity;
        this.subjectDetail = subjectDetail;
    }

    /**
     * For Android, which recreates the page with it after a rotation or a restart.
     */
    public VpTicketPager() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by Android without its session, so it goes; the screen adds a new page when it
        // has loaded the session again.
        if (savedInstanceState != null && activity == null) {
            // Only the full constructor sets activity, so saved state combined with a null
            // activity marks a page rebuilt through the empty constructor.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Set by the generated binding in onCreateView and set back to null on unbind, which is what
     * the null check in onFreeTicketsResponse relies on.
     */
    @BindView(R.id.tickets_list) RecyclerView ticketsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vp_ticket_pager, container, false);
        // The Unbinder is kept so that onDestroyView can drop the view reference again.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the request only after onCreateView has bound ticketsList, using the ids and
        // subject detail captured by the constructor.
        loadFreeTickets(eventId, sessionId, subjectDetail);
    }

    private void loadFreeTickets(String eventId, String sessionId, SubjectDetailBean subjectDetail) {
        // One timestamp goes into the signed pairs, so RequestParams.signedTimestamp reuses it and
        // the timestamp sent matches the one signed.
        String currentTimestamp = SignUtil.currentTimestamp();

        String[] pulicPara1 = {"event_id", eventId,
                "session_id", sessionId,
                "timestamp", currentTimestamp};
        RequestParams params = new RequestParams(pulicPara1);

        // A missing or empty stored user id is sent as "0", so a signed-out user still gets a
        // well-formed request.
        String userId = PrefsHelper.getString2(activity, "User_Id");
        String[] pulicPara2 = {"user_id", TextUtils.isEmpty(userId) ? "0" : userId,
                "event_id", eventId,
                "session_id", sessionId};
        // The second array adds plain body fields; only the first array's pairs are covered by the
        // signature.
        params.addParams(pulicPara2);

        com.lidroid.xutils.http.RequestParams serverParams = params.getParams();
        // The activity is passed as the context for a token renewal, and the lambda carries
        // subjectDetail through to the response handler.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, serverParams, ApiInfo.getInstance().getFREEPRICELIST(), response -> onFreeTicketsResponse(subjectDetail, response), error -> onRequestError(error), activity);
    }

    private static void onRequestError(String s) {

    }

    /**
     * The response is skipped when the view has already been unbound, which leaves ticketsList
     * null, or when the body is empty.
     */
    private void onFreeTicketsResponse(SubjectDetailBean subjectDetail, ResponseInfo response) {
        String result = (String) response.result;
        if (ticketsList != null && !TextUtils.isEmpty(result)) {
            showTicketList(result, subjectDetail);
        }
    }

    private void showTicketList(String result, SubjectDetailBean subjectDetail) {
        // A null bean or an empty list leaves the RecyclerView without an adapter, so the page
        // shows nothing.
        GridListPriceBean gridListPriceBean = JsonUtil.fromJson(result, GridListPriceBean.class);
        if (gridListPriceBean != null) {
            List<GridListPriceBean.ListBean> lp = gridListPriceBean.getList();
            if (lp != null && lp.size() > 0) {
                ticketsList.setLayoutManager(new LinearLayoutManager(activity));
                TicketListAdapter adapter = new TicketListAdapter(session, subjectDetail, lp, sessionItemDetails, sessionItemMap, eventTitle, eventId, sessionId, activity, eventCity, sessionTitle);
                ticketsList.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The generated unbind throws IllegalStateException on a second call, so this must run
        // once per onCreateView.
        unbinder.unbind();
    }
}

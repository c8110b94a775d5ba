/*
 * Frequent-contacts screen: loads the signed-in user's contacts from the server and shows them in
 * a swipe-menu list, or an empty-state view when there are none. An "isEdit" extra of "1" adds a
 * swipe-to-delete menu; any other value shows a fixed count label. Tapping a contact or the add
 * button opens AddUser, and result code 1 coming back clears the list and reloads it. Each load
 * sends a signed request built from the stored user id and token. handleUserListResponse passes
 * the body to parseUsers, which replaces both users and userAdapter.
 */
package com.zallavia.client.enteractivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;
import com.zallavia.client.R;
import com.zallavia.client.adapter.MyUsersAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.UserListBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.AddUser;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.LoadingDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 常用联系人
 */

public class UserListActivity extends BaseBackActvity {

    @BindView(R.id.buyticketoncommit_btn_back)
    ImageView buyticketoncommitBtnBack;
    @BindView(R.id.btn_yes)
    TextView btnYes;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.fl_no_user)
    TextView flNoUser;
    @BindView(R.id.user_list)
    SwipeMenuListView userList;
    @BindView(R.id.user_count)
    TextView userCount;
    @BindView(R.id.rl_user_list)
    RelativeLayout rlUserList;
    @BindView(R.id.btn_user_add)
    Button btnUserAdd;
    @BindView(R.id.ticket_detail_rl)
    RelativeLayout ticketDetailRl;

    /**
     * Request codes for the two AddUser launches: 2 for editing a tapped contact and 1 for adding
     * one. onActivityResult ignores which one was used and reacts only to result code 1.
     */
    private int addUserRequestCode = 2;
    private int addUserResultCode = 1;

    /**
     * Replaced on every parse and passed to the adapter constructor. onUserItemClick indexes into
     * it by row position.
     */
    private List<UserListBean.ListBean> users;
    private MyUsersAdapter userAdapter;

    /**
     * isEdit为"1"时可滑动删除联系人
     */
    private String editMode;

    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list_layout);
        ButterKnife.bind(this);
        // editMode must be read before setupViews, which picks the list mode from it, and before
        // loadUserList, whose response builds the adapter with it.
        readEditMode();

        initData();

        setupViews();
    }

    private void readEditMode() {
        editMode = this.getIntent().getStringExtra("isEdit");
    }

    private void initData() {
        loadUserList();
    }

    private void setupViews() {
        tvTitle.setText("常用联系人");

        // The creator is attached only in edit mode, so the other mode gets no swipe menu.
        SwipeMenuCreator creator = menu -> createSwipeMenu(menu);

        // In edit mode the count label ends up visible after the GONE/VISIBLE pair, and the
        // confirm button is hidden in both branches.
        if("1".equals(editMode)) {
            userCount.setVisibility(View.GONE);
            userList.setMenuCreator(creator);
            btnYes.setVisibility(View.GONE);
            userCount.setVisibility(View.VISIBLE);
        } else {
            userCount.setVisibility(View.VISIBLE);
            SpannableString spanUserCount = new SpannableString("已添加1人 | 需2人");
            // The span covers indices 6 and 7 (the end index is exclusive) in orange.
            spanUserCount.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6633")), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userCount.setText(spanUserCount);
            btnYes.setVisibility(View.GONE);
        }


        userList.setDividerHeight(0);

        userList.setOnMenuItemClickListener((position, menu, index) -> onMenuItemClick(position, menu, index));

        userList.setOnItemClickListener((adapterView, view, i, l) -> onUserItemClick(adapterView, view, i, l));

    }

    /**
     * A single red delete item, 90 dp wide. Its position 0 is the index that onMenuItemClick
     * matches.
     */
    private void createSwipeMenu(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(this);
        item.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3A,
                0x32)));
        item.setWidth(getMenuWidth());
        item.setTitleSize(18);
        item.setTitleColor(Color.WHITE);
        item.setTitle("删除");
        menu.addMenuItem(item);
    }

    private void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only index 0 exists, so a menu tap on a non-empty list deletes that row through
        // userAdapter.deleteItem.
        if (userList.getCount() > 0) {
            switch (index) {
                case 0:
                    userAdapter.deleteItem(position);
                    break;
            }
        }
    }

    private void onUserItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(UserListActivity.this, AddUser.class);

        // Passes the tapped contact to AddUser, using the row position as the index into users.
        intent.putExtra("userInfo", users.get(i));
        startActivityForResult(intent,addUserRequestCode);
    }

    private int getMenuWidth() {
        // Converts 90 dp to pixels using the screen density. For example, density 3.0 gives 270
        // px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
                        .getDisplayMetrics());
    }

    /**
     * 按钮点击监听
     */
    @OnClick({R.id.buyticketoncommit_btn_back, R.id.btn_yes, R.id.btn_user_add})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.buyticketoncommit_btn_back:
                finish();
                break;
            case R.id.btn_yes:
                DialogUtils.showShortToast(this, "确认");
                // Sets result 3 but does not finish, so the caller receives it only when this
                // screen closes later.
                setResult(3);
                break;
            case R.id.btn_user_add:
                Intent intent = new Intent(UserListActivity.this, AddUser.class);
                // Passes the current contact list to AddUser as a Serializable extra.
                intent.putExtra("userInfoList", ((Serializable) users));
                startActivityForResult(intent,addUserResultCode);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 triggers a reload. The old adapter is notified at once, while
        // parseUsers swaps in a new adapter when the response arrives.
        if(resultCode == 1) {
            if (users != null) {
                users.clear();
            }
            loadUserList();
            if (userAdapter != null) {
                userAdapter.notifyDataSetChanged();
            }
        }

    }

    private void loadUserList() {
        // The dialog field is replaced on each load. The success path and the error lambda dismiss
        // whichever instance is current.
        loadingDialog = new LoadingDialog(this, "正在加载...");
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        // The signature covers user_id and timestamp. The token and user_id are added as extra
        // body fields.
        String timeStamp = SignUtil.currentTimestamp();
        String[] signParams = new String[4];
        signParams[0] = "user_id";
        signParams[1] = PrefsHelper.getString2(this, "User_Id");
        signParams[2] = "timestamp";
        signParams[3] = timeStamp;

        RequestParams requestParams = new RequestParams(signParams);
        requestParams.addParams(new String[]{"token", PrefsHelper.getToken(this),
                                "user_id", PrefsHelper.getString2(this, "User_Id")});

        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, requestParams.getParams(), ApiInfo.getInstance().getUSERLIST(),
                response -> handleUserListResponse(response), error -> {
                    loadingDialog.dismiss();
                    DialogUtils.showShortToast(this, "网络异常，请稍后重试");
                });
    }

    private void handleUserListResponse(com.lidroid.xutils.http.ResponseInfo response) {
        // The dialog is dismissed before parsing, so it is already closed whatever parseUsers
        // does.
        loadingDialog.dismiss();
        String data = (String) response.result;
        parseUsers(data);
    }


    private void parseUsers(String data) {
        // A bean whose list is null falls into the empty-state branch below.
        UserListBean userListBean =  JsonUtil.fromJson(data, UserListBean.class);
        users = userListBean.getList();
        // The adapter is rebuilt on every load but attached to the list only when there is at
        // least one contact.
        userAdapter = new MyUsersAdapter(this, users, editMode);
        if(users != null && users.size() > 0) {
            userList.setVisibility(View.VISIBLE);
            flNoUser.setVisibility(View.GONE);
            userCount.setVisibility(View.VISIBLE);
            userList.setAdapter(userAdapter);
        } else {
            // With no contacts, the count label and the list are hidden and the no-user view is
            // shown instead.
            userCount.setVisibility(View.GONE);
            userList.setVisibility(View.GONE);
            flNoUser.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

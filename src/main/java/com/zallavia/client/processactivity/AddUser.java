/*
 * Collects a name and ID-card number and either adds a new contact or edits an existing one. If
 * the intent carries a "userInfo" extra, the screen switches to edit mode with a changed title and
 * prefilled fields, and submitForm sends an update carrying that entry's id; otherwise it sends a
 * create. Both requests post a signature over user_id and timestamp together with the token and
 * form fields. Both treat a non-empty "id" in the reply as success, ending with setResult(1) and
 * finish.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.google.android.material.appbar.AppBarLayout;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.UserListBean;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.IdCardUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.ClearEditText;
import com.zallavia.client.view.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUser extends BaseBackActvity {

  @BindView(R.id.buyticketoncommit_btn_back)
  ImageView buyticketoncommitBtnBack;
  @BindView(R.id.name)
  ClearEditText name;
  @BindView(R.id.id_num)
  ClearEditText idNum;
  @BindView(R.id.btn_yes)
  TextView btnYes;
  @BindView(R.id.line)
  View line;
  @BindView(R.id.ticket_detail_rl)
  RelativeLayout ticketDetailRl;
  @BindView(R.id.user_title)
  TextView userTitle;
  @BindView(R.id.my_title)
  AppBarLayout myTitle;
  private LoadingDialog loadingDialog;
  private UserListBean.ListBean editingUser;
  private List<UserListBean.ListBean> userList;
  private int listIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_user);
    // Binding must follow setContentView, since it looks up the annotated views in the inflated
    // layout.
    ButterKnife.bind(this);
    readIntentExtras();
    fillForm();
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    // A missing extra leaves editingUser null, which is what selects add mode in fillForm and
    // submitForm.
    editingUser = (UserListBean.ListBean) intent.getSerializableExtra("userInfo");
    userList = (List<UserListBean.ListBean>) intent.getSerializableExtra("userInfoList");
  }

  private void fillForm() {
    if (editingUser != null) {
      userTitle.setText("编辑联系人");
      name.setText(editingUser.getName());
      idNum.setText(editingUser.getId_card());
    }
  }

  @OnClick({R.id.btn_yes, R.id.buyticketoncommit_btn_back})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn_yes:
        submitForm();
        break;
      case R.id.buyticketoncommit_btn_back:
        finish();
        break;
    }
  }

  private void submitForm() {
    // Checks run in order and stop at the first failure: empty name, then empty number, then
    // IdCardUtils.isValid. A name of spaces alone counts as empty because of trim.
    String userName = name.getText().toString().trim();
    String userIdNum = idNum.getText().toString().trim();
    if (TextUtils.isEmpty(userName)) {
      DialogUtils.showShortToast(this, "请先输入真实姓名");
    } else if (TextUtils.isEmpty(userIdNum)) {
      DialogUtils.showShortToast(this, "请先输入证件号");
    } else if (IdCardUtils.isValid(userIdNum)) {
      if (editingUser != null) {
        updateUser(userName,userIdNum,editingUser.getId());
      }else {
        createUser(userName, userIdNum);
      }
    } else {
      DialogUtils.showShortToast(this, "请输入正确的身份证号");
    }
  }

  private void createUser(String userName, String userIdNum) {
    // The loading dialog is shown only for creation and dismissed first thing in onCreateResponse,
    // or when the request fails.
    loadingDialog = new LoadingDialog(this, "正在加载...");
    if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
    String time = SignUtil.currentTimestamp();
    String[] params = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", time};
    RequestParams requestParams = new RequestParams(params);
    // The signature is computed only from user_id and timestamp; name and id_card are sent
    // alongside it without being part of it.
    String signature = SignUtils.encode(SignUtil.sign(params));
    requestParams.addParams(new String[]{"token", PrefsHelper.getToken(this),
        "user_id", PrefsHelper.getString2(this, "User_Id"),
        "name", userName,
        "id_card", userIdNum,
        "sign", signature});
    com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();

    AccountService.requestData(HttpRequest.HttpMethod.POST, httpRequest, ApiInfo.getInstance().createUSERLIST(),
        this::onCreateResponse,
        error -> {
          loadingDialog.dismiss();
          DialogUtils.showShortToast(this, "添加失败，请重试");
        });
  }

  private void onCreateResponse(ResponseInfo response) {
    loadingDialog.dismiss();
    String json = (String) response.result;
    try {
      JSONObject jsonObject = new JSONObject(json);
      String id = jsonObject.optString("id");
      // optString returns "" for a missing key, so a reply without an id lands in this branch,
      // which reports the contact as already existing rather than as a failure.
      if (id == null || id.length() == 0) {
        DialogUtils.showShortToast(this, "该观影人信息已存在");
      } else {
        DialogUtils.showShortToast(this, "添加成功");
        // Result code 1 is set only on success; the back button finishes without setting a result.
        setResult(1);
        finish();
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // A reply that is not valid JSON is reported as a failed add.
      DialogUtils.showShortToast(this, "添加失败，请重试");
    }
  }

  private void updateUser(String userName, String userIdNum,String id) {
    String time = SignUtil.currentTimestamp();
    String[] params = new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", time};
    RequestParams requestParams = new RequestParams(params);
    String signature = SignUtils.encode(SignUtil.sign(params));
    requestParams.addParams(new String[]{"token", PrefsHelper.getToken(this),
        "user_id", PrefsHelper.getString2(this, "User_Id"),
        "name", userName,
        "id_card", userIdNum,
        "id",id,
        "sign", signature});
    com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();

    // Unlike createUser, no loading dialog is shown while the update runs.
    AccountService.requestData(HttpRequest.HttpMethod.POST, httpRequest, ApiInfo.getInstance().updateUSERLIST(),
        this::onUpdateResponse,
        error -> DialogUtils.showShortToast(this, "修改失败，请重试"));
  }

  private void onUpdateResponse(ResponseInfo response) {
    String json = (String) response.result;
    try {
      JSONObject jsonObject = new JSONObject(json);
      String id = jsonObject.optString("id");
      // A reply without an id shows nothing and keeps the screen open, and a JSON error is only
      // logged, so the user gets no message in either case.
      if (!TextUtils.isEmpty(id)) {
        DialogUtils.showShortToast(this, "修改成功");
        setResult(1);
        finish();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}

/*
 * Shows an in-app update prompt. It inflates a dialog view, asks a server whether a newer build
 * exists, fills the dialog from the JSON reply, and attaches it to a given FrameLayout only when
 * the reply's update flag is positive. Confirming downloads the APK into the cache directory while
 * a notification shows percent progress, then opens the installer through a FileProvider URI.
 * createView must run before checkUpdate or requestUpdate, because the reply handlers write into
 * the views it looks up. The hasUpdate and apkUrl values set while parsing decide whether the OK
 * button downloads or just dismisses.
 */
package com.zallavia.client.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lidroid.xutils.HttpUtils;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.BuyTicket;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.UpdatePacket;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.UpdateContent;
import com.zallavia.client.request.RequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class UpdateChecker {
   /**
    * Holds the inflated view, its widgets and the state parsed from the last server reply, and
    * drives one prompt and its download.
    */
   public static class UpdateDialog {
        private View dialogView;
        private final Activity activity;
        private Context context;


        private TextView titleText;
        private TextView contentText;
        private Button okButton;
        private ImageButton closeButton;
        private TextView versionText;
        private FrameLayout container;

        /**
         * Download address taken from the last reply's content.url by showUpdateInfo.
         */
        private String apkUrl;

        private String requestUrl;
        /**
         * Written only when a reply carries an "update" key, so a reply without it leaves the
         * previous value, false at first.
         */
        private boolean hasUpdate;

        /**
         * Created lazily on the first createView and returned again on each later call.
         */
        private UpdateChecker checker;

        private ApiInfo apiInfo = ApiInfo.getInstance();

        public UpdateDialog(Context context, String url, Activity activity) {
            this.context = context;
            this.requestUrl = url;
            this.activity = activity;
        }


        /**
         * Used for both the progress notification and the finished one, so the finished
         * notification replaces the progress bar in place.
         */
        private static final int NOTIFICATION_ID = 1;
        private static final int NOTIFICATION_ID_ALT = 2;
        /**
         * Built in showDownloadNotification and read by the download callbacks; both stay null
         * until a download starts.
         */
        private Notification notification;
        NotificationManager notificationManager;

        /**
         * 创建更新视图
         **/

        public UpdateChecker createView(int xml) {
            // Only the first call creates the checker; later calls log and still re-inflate the
            // view below, replacing the widget references.
            if (checker == null) {
                synchronized (activity) {
                    checker = new UpdateChecker();
                }
            } else {
                System.out.println("This has been created");
            }

            // Inflated without a parent so show can attach it at full size later; being clickable
            // lets the overlay take touches instead of passing them to views beneath it.
            dialogView = View.inflate(context, xml, null);
            dialogView.setClickable(true);

            // The layout passed as xml must contain these ids, since each looked-up view is used
            // without a null check.
            okButton = (Button) dialogView.findViewById(R.id.update_id_ok);
            okButton.setOnClickListener(v -> onOkClick(v));
            closeButton = (ImageButton) dialogView.findViewById(R.id.ib_closewin);
            versionText = (TextView) dialogView.findViewById(R.id.tv_verName);
            titleText = (TextView) dialogView.findViewById(R.id.tv_bigTitle);
            contentText = (TextView) dialogView.findViewById(R.id.update_content);
            /* 点击叉 */
            closeButton.setOnClickListener(v -> onCloseClick(v));

            return checker;


        }

        private void onOkClick(View v) {

            // For a reply with update 1 and a non-empty url, this downloads; with update 0 or an
            // empty url, OK acts like the close button.
            if (!TextUtils.isEmpty(apkUrl) && hasUpdate) {
                downloadApk(apkUrl, activity);
            } else {
                dismiss();
            }

        }

        private void onCloseClick(View v) {
              dismiss();
        }

        /**
         * A null container is ignored, which also leaves dismiss with nothing to remove.
         */
        void show(FrameLayout container) {
            if (container != null) {
                this.container = container;
                container.addView(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            }
        }

        public void dismiss() {
            if (container != null) {
                container.removeView(dialogView);
            }

        }

//        check update
        public void checkUpdate(final FrameLayout container) {
                        // A plain GET to the URL given to the constructor, with no parameters; the
                        // reply is handled the same way as in requestUpdate.
                        new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, requestUrl,
                                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> stringHttpResponse) {
                                        String getString = stringHttpResponse.result;

                                        if (getString != null) {
                                            Log.d("MSG", "getUpdate" + getString);
                                            // The two-character sequence backslash-n is swapped
                                            // for the token "endline" before parsing, and
                                            // showUpdateInfo turns each "endline" back into a real
                                            // newline. For example, a detail of a\nb is displayed
                                            // on two lines.
                                            if (getString.contains("\\n")) {
                                                getString = getString.replace("\\n", "endline");
                                            }

                                            // Any parse failure yields null, so the prompt
                                            // silently never appears.
                                            UpdatePacket updatePacket = parsePacket(getString.trim());
                                            if (updatePacket == null) {
                                                return;
                                            }

                                            // The views are filled even when hasUpdate is false;
                                            // only attaching them depends on the flag.
                                            showUpdateInfo(updatePacket);
                                            if (hasUpdate) {
                                                show(container);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(com.lidroid.xutils.exception.HttpException httpException, String s) {
                                        // Network failures are only logged; no prompt is shown.
                                        Log.d("MSG", "versionCOde" + s);
                                    }

                                });

        }

        /**
         * Sends the local version name, the token and the user id by POST to the UPDATE endpoint.
         * With no stored token, both the token and user_id are sent as "0"; otherwise the user id
         * is read from the "User_Id" preference.
         */
        public void requestUpdate(final FrameLayout container) {
            String versionName = CommonHelper
                    .getVersionName(activity);
            String token = PrefsHelper.getToken(activity);
            String user_id = "0";
            if (token != null) {
                token = PrefsHelper.getToken(activity);
                user_id = PrefsHelper.getString2(activity, "User_Id");
            } else {
                token = "0";
            }
            RequestParams ORparams = new RequestParams(new String[]{"version",
                    versionName, "timestamp", SignUtil.currentTimestamp()});
            // The version key is given in both calls; how duplicates merge is up to RequestParams.
            ORparams.addParams(new String[]{"version", versionName, "token",
                    token, "user_id", user_id});

            com.lidroid.xutils.http.RequestParams GetUpdaterequest = ORparams.getParams();

            AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                    GetUpdaterequest, apiInfo.getUPDATE(), response -> {
                        String getString = (String) response.result;
                        Log.d("MSG", "ApiInfo.getUPDATE()" + getString);
                        if (getString != null) {

                            Log.d("MSG", "getUpdate" + getString);
                            if (getString.contains("\\n")) {
                                getString = getString.replace("\\n", "endline");
                            }

                            UpdatePacket updatePacket = parsePacket(getString.trim());
                            if (updatePacket == null) {
                                return;
                            }

                            showUpdateInfo(updatePacket);
                            if (hasUpdate) {
                                show(container);
                            }
                        }
                    }, error -> onFailure(error));

        }

        private static void onFailure(String error) {
            Log.d("MSG", "onFaile: " + error);
        }

        /**
         * Parses verCode as a JSON object and compares its versionCode, which optInt turns into 0
         * when absent, with the installed code. For example, remote 12 against local 11 shows a
         * toast and returns true, equal codes return false, and text that is not JSON logs a stack
         * trace and returns false.
         */
        public boolean hasNewVersion(String verCode) {
            try {
                JSONObject jsaon = new JSONObject(verCode);

                Integer remoteCode = jsaon.optInt("versionCode");
                Integer localCode = CommonHelper.getVersionCode(context);
                Log.d("MSG", "versionCOde" + remoteCode + "local" + localCode);
                if (remoteCode > localCode) {
                    DialogUtils.showShortToast(context, "有新的版本更新！");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Copies the fields parsed by parsePacket into the widgets and overwrites apkUrl on every
         * call.
         */
        private void showUpdateInfo(UpdatePacket updatePacket) {
            String label = updatePacket.getContent().getVersion();
            String title = updatePacket.getContent().getTitle();
            String content = updatePacket.getContent().getDetail();
            String updateUrl = updatePacket.getContent().getUrl();
            String updateBtn = updatePacket.getContent().getUpdateBtn();

            boolean update_btn_hidden = updatePacket.getContent().isUpdateBtnHidden();
            boolean close_btn_hidden = updatePacket.getContent().isCloseBtnHidden();


            this.apkUrl = updateUrl;

            // A hidden flag takes priority; otherwise the server's label is shown, falling back to
            // the installed version name.
            if (updatePacket.getContent().isVersionLabelHidden()) {
                /*
                   隐藏版本号
                  */
                this.versionText.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(label)) {
                versionText.setText(label);
            } else {
                versionText
                        .setText(CommonHelper.getVersionName(activity));
            }

            /* 修改标题 */
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }


            /* 修改叉 */
            if (close_btn_hidden) {
                this.closeButton.setVisibility(View.INVISIBLE);
            }


            /* 修改立即升级按钮的content */
            if (update_btn_hidden) {

                /* 隐藏升级按钮 */
                this.okButton.setVisibility(View.INVISIBLE);
            } else {
                // Uses the server's button text, or the default "立即升级" when the text is empty.
                if (!TextUtils.isEmpty(updateBtn)) {
                    okButton.setText(updateBtn);
                } else {
                    okButton.setText("立即升级");
                }

            }


            /* 修改content */
            if (!TextUtils.isEmpty(content)) {
                // Turns the "endline" tokens inserted before parsing back into newlines; any
                // literal "endline" in the text becomes a newline too.
                if (content.contains("endline")) {
                    content = content.replace("endline", "\n");
                }
                contentText.setText(content);

            } else {
                contentText.setText("暂无信息");

            }

        }


        /**
         * Builds an UpdatePacket from the reply and reads the content object only when the update
         * flag is set. For {"update":1} with no content, optJSONObject gives null, and the
         * resulting exception is caught here, so the method returns null. For {"update":0}, it
         * returns a packet holding an empty UpdateContent.
         */
        private UpdatePacket parsePacket(String entry) {
            String dataString = entry;

            UpdatePacket updatePacket = new UpdatePacket();
            UpdateContent updateContent = new UpdateContent();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataString);
                if (jsonObject.has("update")) {
                    // The same flag feeds both the hasUpdate field and the packet.
                    hasUpdate = isFlagSet(jsonObject.optInt("update"));
                    updatePacket.setUpdate(isFlagSet(jsonObject
                            .optInt("update")));
                }
                if (jsonObject.has("system_notification")) {
                    updatePacket.setSystem_notification(jsonObject
                            .optString("system_notification"));
                }
                if (updatePacket.getUpdate()) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("content");
                    updateContent.setDetail(jsonObject2.optString("detail"));
                    updateContent.setTitle(jsonObject2.optString("title"));
                    updateContent.setUpdateBtn(jsonObject2.optString("update_btn"));
                    updateContent.setCloseBtnHidden(isFlagSet(jsonObject2
                            .optInt("close_btn_hidden")));
                    updateContent.setUpdateBtnHidden(isFlagSet(jsonObject2
                            .optInt("update_btn_hidden")));
                    updateContent.setUrl(jsonObject2.optString("url"));
                    updateContent.setVersion(jsonObject2.optString("version"));
                    updateContent.setVersionLabelHidden(isFlagSet(jsonObject2
                            .optInt("version_label_hidden")));
                }
                updatePacket.setContent(updateContent);
            } catch (Exception e) {
                return null;
            }
            return updatePacket;
        }


        /**
         * Only positive values count as set; 0, negatives and the 0 that optInt returns for
         * missing or non-numeric keys all give false.
         */
        private boolean isFlagSet(int flag) {
            if (flag > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Runs only when external storage reports MEDIA_MOUNTED, otherwise shows a toast. The file
         * goes to update.apk in the cache directory, and the notification must exist before the
         * progress callbacks arrive.
         */
        void downloadApk(String url, Activity context) {

            if (Environment.getExternalStorageState().equals
                    (Environment.MEDIA_MOUNTED)) {
                showDownloadNotification();

                String file = context.getCacheDir() + "/update.apk";
                new HttpUtils().download(url, file,

                        new com.lidroid.xutils.http.callback.RequestCallBack<File>() {

                            @Override
                            public void onLoading(long arg0, long arg1, boolean arg2) {
                                super.onLoading(arg0, arg1, arg2);
                                // The first argument is the total size and the second the bytes so
                                // far; an unknown total of 0 or less returns early to avoid
                                // dividing by zero.
                                if (arg0 <= 0) {
                                    return;
                                }
                                // Computed in long before the cast, so large files do not
                                // overflow. For example, 500 of 2000 bytes gives 25.
                                int progress = (int) (arg1 * 100 / arg0);
                                // A value of 100 is not pushed here; the success handler updates
                                // the same notification instead.
                                if (progress < 100) {

                                    notification.contentView.setProgressBar(
                                            R.id.umeng_common_progress_bar, 100,
                                            progress, false);
                                    notification.contentView.setTextViewText(
                                            R.id.umeng_common_progress_text, "下载进度:" + progress + "%");

                                    notificationManager.notify(NOTIFICATION_ID,
                                            notification);
                                }
                            }

                            @Override
                            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> t) {
                                System.out.println("下载成功");
                                Intent intent = new Intent(
                                        "android.intent.action.VIEW");
                                intent.addCategory("android.intent.category.DEFAULT");
                                // The authority is the package name plus ".fileprovider", which
                                // must match a provider declared in the manifest. The read grant
                                // lets the installer open the content URI.
                                intent.setDataAndType(FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider", t.result),
                                        "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.getApplicationContext();
                                // Tapping the finished notification reopens the installer, and
                                // FLAG_AUTO_CANCEL removes the notification on that tap.
                                PendingIntent contentIntent = PendingIntent
                                        .getActivity(context, 0,
                                                intent, PendingIntent.FLAG_IMMUTABLE);
                                notification.contentIntent = contentIntent;
                                notification.flags = Notification.FLAG_AUTO_CANCEL;
                                notificationManager.notify(NOTIFICATION_ID,
                                        notification);
                                // The installer is also launched right away, without waiting for a
                                // tap.
                                context.startActivity(intent);
                            }

                            @Override
                            public void onFailure(com.lidroid.xutils.exception.HttpException httpException, String s) {

                                // On failure only a toast appears; the progress notification is
                                // left as it was.
                                Toast.makeText(context, "下载失败!", Toast.LENGTH_SHORT).show();
                            }
                        });

            } else {
                Toast.makeText(context, "没有找到sdcard!", Toast.LENGTH_SHORT)
                        .show();
            }

        }

        public void cancelNotification() {
            if (notificationManager != null) {
                // The value 1 here is the same as NOTIFICATION_ID.
                notificationManager.cancel(1);
            }
        }

        /**
         * Prepares, but does not post, the download notification; the first progress callback
         * posts it. Tapping it during the download opens BuyTicket.
         */
        void showDownloadNotification() {
            notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            notification = new Notification(
                    R.drawable.ic_yp_icon, "正在下载", when);// 通知栏显示所用到的图标，发决议内容，时间

            RemoteViews contentView = new RemoteViews(activity.getPackageName(),
                    R.layout.umeng_common_download_notification);
            contentView.setTextViewText(R.id.umeng_common_title, "有票.apk 正在下载...");
            contentView.setImageViewResource(
                    R.id.umeng_common_icon_view,
                    R.drawable.ic_yp_icon);
            notification.contentView = contentView;
            Intent notificationIntent = new Intent(activity,
                    BuyTicket.class);
            PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.contentIntent = contentIntent;
        }
    }
}

/*
 * Shares the current ShareContent to WeChat, WeChat Moments, Weibo, QQ and QZone through the UMeng
 * share SDK. It uses either UMeng's share board or a custom dialog, chosen by setUseCustomDialog.
 * Callers fill the content through getShareContent or setShareContent and then call
 * showShareBoard. Board taps go to onBoardPlatformClick and dialog taps to shareToPlatform; both
 * build the same kind of UMWeb link card for each platform. A WeChat share becomes a mini program
 * card when an event id is set, and the dialog's picture entry opens the Poster activity. A single
 * UMShareListener reports the outcome of every share with toasts.
 */
package com.zallavia.client.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.CustomDialog2;
import com.zallavia.client.enteractivity.Poster;
import com.zallavia.client.utils.DialogUtils;

/**
 * @description 分享帮助类
 */

public class ShareHelper {
    /**
     * Keywords of board entries that have no SHARE_MEDIA; onBoardPlatformClick forwards these
     * exact strings to clickListener.
     */
    public final static String sysMoreKey = "sysmore",
            sysSmsKey = "sysSms",
            sysEmailKey = "sysEmail",
            innerShareKey = "innershare";
    private UMShareListener umShareListener = null;
    private ShareBoardlistener shareBoardListener = null;
    /**
     * Starts with every field null; each share reads this object when it runs, so edits made after
     * showShareBoard still apply.
     */
    private ShareContent shareContent = new ShareContent();
    /**
     * False opens the UMeng share board, true opens the share_dialog layout.
     */
    private boolean useCustomDialog = false;
    private ShareClickListener clickListener;
    private Activity activity;


    public ShareHelper(Activity activity) {
        this.activity = activity;
        initShareListeners();
    }

    /**
     * 创建分享事件监听
     */
    private void initShareListeners() {
        // One listener serves every share this helper starts, from the board and from the custom
        // dialog alike.
        umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                DialogUtils.showShortToast(activity, " 分享成功啦");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                String msg = t.getMessage();
                // Only failures whose message contains 2008 show a toast; any other error, or a
                // null or empty message, passes silently.
                if (!TextUtils.isEmpty(msg) && msg.contains("2008")){
                    DialogUtils.showLongToast(activity, "分享失败,您未安装相关应用");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                DialogUtils.showShortToast(activity, " 分享取消了");
            }
        };
        // A board tap supplies a SnsPlatform and a SHARE_MEDIA; the SHARE_MEDIA is null for custom
        // entries.
        shareBoardListener = (snsPlatform, share_media) -> onBoardPlatformClick(snsPlatform, share_media);
    }

    /**
     * Each platform is tested in turn, and share_media holds one value, so at most one branch
     * runs; each link branch builds a UMWeb from url, title and thumb and sends the description as
     * text.
     */
    private void onBoardPlatformClick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
        if (share_media == SHARE_MEDIA.QQ) {
            UMWeb web = new UMWeb(shareContent.getUrl());
            web.setTitle(shareContent.getTitle());//标题
            web.setThumb(shareContent.getThumb());  //缩略图
            new ShareAction(this.activity).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener)
                    .withText(shareContent.getDescription())
                    .withMedia(web)
                    .share();
        }
        if (share_media == SHARE_MEDIA.QZONE) {
            UMWeb web = new UMWeb(shareContent.getUrl());
            web.setTitle(shareContent.getTitle());//标题
            web.setThumb(shareContent.getThumb());  //缩略图
            new ShareAction(this.activity).setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(umShareListener)
                    .withText(shareContent.getDescription())
                    .withMedia(web)
                    .share();
        }
        if (share_media == SHARE_MEDIA.WEIXIN) {
            // A non-null eventId, even an empty one, switches WeChat to the mini program card,
            // while openPoster treats an empty eventId as missing.
            if(shareContent.getEventId() != null){
                shareMiniProgram();
            }else {
                UMWeb web = new UMWeb(shareContent.getUrl());
                web.setTitle(shareContent.getTitle());//标题
                web.setThumb(shareContent.getThumb());  //缩略图
                new ShareAction(this.activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withText(shareContent.getDescription())
                        .withMedia(web)
                        .share();
            }
        }
        if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UMWeb web = new UMWeb(shareContent.getUrl());
            // For Moments the card title joins title and description with no separator, e.g.
            // "Concert" and " tonight" give "Concert tonight".
            web.setTitle(shareContent.getTitle() + shareContent.getDescription());//标题
            web.setThumb(shareContent.getThumb());  //缩略图
            new ShareAction(this.activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .withMedia(web)
                    .withText(shareContent.getDescription())
                    .share();
        }
        if (share_media == SHARE_MEDIA.SINA) {
            UMWeb web = new UMWeb(shareContent.getUrl());
            web.setTitle(shareContent.getTitle());//标题
            web.setThumb(shareContent.getThumb());  //缩略图
            new ShareAction(this.activity).setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(umShareListener)
                    .withText(shareContent.getDescription())
                    .withMedia(web)
                    .share();
        }
        // Custom entries arrive with a null share_media and are routed by snsPlatform.mKeyword;
        // sysmore, sysSms and sysEmail require setClickListener to have been called, and
        // innershare is skipped when no listener is set.
        if (share_media == null) {//系统自带短信和邮件
            switch (snsPlatform.mKeyword) {
                case sysMoreKey:
                    this.clickListener.onClick(sysMoreKey);
                    break;
                case sysSmsKey:
                    this.clickListener.onClick(sysSmsKey);
                    break;
                case sysEmailKey:
                    this.clickListener.onClick(sysEmailKey);
                    break;
                case innerShareKey:
                    if (clickListener != null) {
                        this.clickListener.onClick(innerShareKey);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a WeChat mini program card: the url goes to the UMMin constructor, the path carries
     * the event id (eventId "42" gives pages/index/index?id=42), and the user name comes from
     * ApiInfo.
     */
    private void shareMiniProgram() {
        UMMin min = new UMMin(shareContent.getUrl());
        min.setThumb(shareContent.getThumb());
        min.setTitle(shareContent.title);
        min.setDescription(shareContent.description);
        min.setPath("pages/index/index?id=" +shareContent.eventId);
        min.setUserName(ApiInfo.getInstance().getMINIPTOGRAMID());
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .withMedia(min)
                .share();

    }

    public void showShareBoard() {
        // The board shows platforms in this array's order.
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("喜欢就要分享")
                .setTitleTextColor(Color.parseColor("#353535"))
                .setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR)
                .setCancelButtonText("取消");
        // The board and the custom dialog are alternatives; each call opens only one of them.
        if (!isUseCustomDialog()) {
            new ShareAction(activity)
                    .setDisplayList(platforms)
                    .setShareboardclickCallback(shareBoardListener)
                    .open(config);
        } else {
            showCustomDialog();
        }
    }

    /**
     * The dialog is shown first and its entries are wired afterwards; all seven views share one
     * listener that dispatches on view id.
     */
    private void showCustomDialog() {
       LayoutInflater inflater =LayoutInflater.from(activity);
       View shareView = inflater.inflate(R.layout.share_dialog, null);
       CustomDialog2 dialog2 = new CustomDialog2(activity);
       dialog2.setContentView(shareView);
       dialog2.show();
       View.OnClickListener clickListener =(view -> onCustomDialogClick(dialog2,view));
       ViewGroup weixin = (ViewGroup) shareView.findViewById(R.id.view_share_weixin);
       ViewGroup weixinFriend = (ViewGroup) shareView.findViewById(R.id.view_share_weixinfriend);
       ViewGroup qq = (ViewGroup) shareView.findViewById(R.id.share_qq);
       ViewGroup qzone = (ViewGroup) shareView.findViewById(R.id.share_qzone);
       ViewGroup wb = (ViewGroup) shareView.findViewById(R.id.view_share_wb);
       ViewGroup pic = (ViewGroup) shareView.findViewById(R.id.share_pic);
       TextView cancelButton = (TextView) shareView.findViewById(R.id.share_cancel_btn);
       weixin.setOnClickListener(clickListener);
       weixinFriend.setOnClickListener(clickListener);
       qq.setOnClickListener(clickListener);
       qzone.setOnClickListener(clickListener);
       wb.setOnClickListener(clickListener);
       pic.setOnClickListener(clickListener);
       cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Whatever entry is tapped, the dialog is dismissed at the end; the isShowing checks keep
     * dismiss from running a second time after the cancel case.
     */
    private void onCustomDialogClick(CustomDialog2 dialog2,View view) {
        switch (view.getId()) {
            case R.id.view_share_weixin:
                 shareToPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.view_share_weixinfriend:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq:
                shareToPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qzone:
                shareToPlatform(SHARE_MEDIA.QZONE);
                break;
            case R.id.view_share_wb:
                shareToPlatform(SHARE_MEDIA.SINA);
                break;
            case R.id.share_pic:
                openPoster();
                break;
            case R.id.share_cancel_btn:
                if(dialog2.isShowing()){
                    dialog2.dismiss();
                }
        }
        if(dialog2.isShowing()){
            dialog2.dismiss();
        }
    }

    /**
     * 启动海报生成界面
     */
    private void openPoster() {
        // Needs a non-empty eventId; without one a toast is shown and no activity starts.
        if(TextUtils.isEmpty(shareContent.getEventId())){
            DialogUtils.showShortToast(activity, "暂不支持此功能");
        }else {
            // Poster receives event_id, title, venue and time as string extras; any of the last
            // three may be null.
            Intent intent = new Intent(activity,Poster.class);
            intent.putExtra("event_id",shareContent.getEventId());
            intent.putExtra("title",shareContent.getTitle());
            intent.putExtra("venue",shareContent.getVenue());
            intent.putExtra("time",shareContent.getTime());
            activity.startActivity(intent);
        }
    }

    /**
     * Repeats onBoardPlatformClick's per-platform handling for the custom dialog, including the
     * eventId switch for WeChat and the joined title for Moments; any other value does nothing.
     */
    private void shareToPlatform(SHARE_MEDIA path) {
            if (path == SHARE_MEDIA.QQ) {
                UMWeb web = new UMWeb(shareContent.getUrl());
                web.setTitle(shareContent.getTitle());//标题
                web.setThumb(shareContent.getThumb());  //缩略图
                new ShareAction(this.activity).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withText(shareContent.getDescription())
                        .withMedia(web)
                        .share();
            }
            if (path == SHARE_MEDIA.QZONE) {
                UMWeb web = new UMWeb(shareContent.getUrl());
                web.setTitle(shareContent.getTitle());//标题
                web.setThumb(shareContent.getThumb());  //缩略图
                new ShareAction(this.activity).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withText(shareContent.getDescription())
                        .withMedia(web)
                        .share();
            }
            if (path == SHARE_MEDIA.WEIXIN) {
                if(shareContent.getEventId() != null){
                    shareMiniProgram();
                }else{
                    UMWeb web = new UMWeb(shareContent.getUrl());
                    web.setTitle(shareContent.getTitle());//标题
                    web.setThumb(shareContent.getThumb());  //缩略图
                    new ShareAction(this.activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener)
                            .withText(shareContent.getDescription())
                            .withMedia(web)
                            .share();
                }
            }
            if (path == SHARE_MEDIA.WEIXIN_CIRCLE) {
                UMWeb web = new UMWeb(shareContent.getUrl());
                web.setTitle(shareContent.getTitle() + shareContent.getDescription());//标题
                web.setThumb(shareContent.getThumb());  //缩略图
                new ShareAction(this.activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withMedia(web)
                        .withText(shareContent.getDescription())
                        .share();
            }
            if (path == SHARE_MEDIA.SINA) {
                UMWeb web = new UMWeb(shareContent.getUrl());
                web.setTitle(shareContent.getTitle());//标题
                web.setThumb(shareContent.getThumb());  //缩略图
                new ShareAction(this.activity).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withText(shareContent.getDescription())
                        .withMedia(web)
                        .share();
            }

    }

    /**
     * Returns the live object, so callers can fill it in place before sharing.
     */
    public ShareContent getShareContent() {
        return shareContent;
    }

    public void setShareContent(ShareContent shareContent) {
        // A replacement object takes effect on the next tap, because every share reads
        // shareContent when it runs.
        this.shareContent = shareContent;
    }

    /**
     * An empty url gives null, which leaves the thumb null when passed to setThumb; any other url
     * is wrapped as a UMImage tied to the activity.
     */
    public UMImage buildImage(String url) {
        if (url.isEmpty()) return null;
        return new UMImage(activity, url);
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing ShareHelper; url, title,
     * description and thumb feed the link cards, eventId selects the mini program and poster
     * paths, and venue and time go only to the poster.
     */
    public class ShareContent {
        private String description;
        private String title;
        private UMImage thumb;
        private String url;
        private String subtitle;
        private String eventId;
        private String venue;
        private String time;

        public String getVenue() {
            return venue;
        }

        public void setVenue(String venue) {
            this.venue = venue;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public UMImage getThumb() {
            return thumb;
        }

        public void setThumb(UMImage thumb) {
            this.thumb = thumb;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }

    private boolean isUseCustomDialog() {
        return useCustomDialog;
    }

    public void setUseCustomDialog(boolean useCustomDialog) {
        this.useCustomDialog = useCustomDialog;
    }

    /**
     * Receives the keywords of custom board entries.
     */
    public void setClickListener(ShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ShareClickListener {
        void onClick(String key);
    }
}

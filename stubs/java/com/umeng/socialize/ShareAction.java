/*
 * Stand-in for Umeng share's com.umeng.socialize.ShareAction, which no registry serves.
 * share() needs the platform's app (WeChat for WEIXIN/WEIXIN_CIRCLE, QQ for QQ/QZONE, Weibo for
 * SINA). When it is not installed the listener gets onError with error 2008 ("app not installed"),
 * as the real SDK reports. When it is, the text, title and link are handed to that app with an
 * ACTION_SEND intent, and UMShareAPI.onActivityResult reports the outcome when the app returns.
 * open() shows a share board listing the display list; a tap goes to the board listener, or,
 * without one, shares to the tapped platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage image;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener l = listener;
        if (l != null) {
            l.onStart(target);
        }
        String pkg = packageOf(target);
        if (!isInstalled(pkg)) {
            report(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onError(target, new Throwable("错误码：2008 错误信息：没有安装应用 (" + pkg + ")"));
                    }
                }
            });
            return;
        }
        // This stub hands the share to the platform's app as a plain-text ACTION_SEND intent, with
        // the image only as its URL line (a bitmap image is dropped), whereas Umeng's SDK shares
        // through each platform's own SDK and sends images as images.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(pkg);
        send.setType("text/plain");
        String subject = web != null && web.getTitle() != null ? web.getTitle() : title;
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        send.putExtra(Intent.EXTRA_TEXT, joinLines(subject,
                web != null && web.getDescription() != null ? web.getDescription() : text,
                web != null ? web.toUrl() : targetUrl,
                image != null ? image.toUrl() : null));
        UMShareAPI.get(activity).expectResult(target, l);
        try {
            activity.startActivityForResult(send, UMShareAPI.REQUEST_CODE);
        } catch (final ActivityNotFoundException e) {
            UMShareAPI.get(activity).release();
            report(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onError(target, e);
                    }
                }
            });
        }
    }

    public void open() {
        open(new ShareBoardConfig());
    }

    public void open(ShareBoardConfig config) {
        // This stub shows a plain dialog with one text label per platform and reads only four
        // ShareBoardConfig settings, whereas Umeng's share board shows each platform's icon.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(activity);
        titleView.setText(config.titleText);
        titleView.setTextColor(config.titleTextColor);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, pad, 0, pad);
        for (final SHARE_MEDIA media : displayList) {
            TextView item = new TextView(activity);
            item.setText(labelOf(media));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, pad, 0, pad);
            if (config.menuItemBackgroundShape == ShareBoardConfig.BG_SHAPE_CIRCULAR) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(0xFFEEEEEE);
                item.setBackground(circle);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (boardListener != null) {
                        boardListener.onclick(new SnsPlatform(media.name(), labelOf(media), media), media);
                    } else {
                        setPlatform(media).share();
                    }
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);

        TextView cancel = new TextView(activity);
        cancel.setText(config.cancelButtonText);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, pad, 0, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private static String packageOf(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            default:
                return "com.sina.weibo";
        }
    }

    private static String labelOf(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            default:
                return "新浪微博";
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String joinLines(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? "\n" : "").append(part);
            }
        }
        return sb.toString();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private static void report(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

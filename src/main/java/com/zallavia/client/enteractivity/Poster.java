/*
 * Shows an event poster built from intent extras and lets the user save it to the gallery or share
 * it through Umeng to five platforms. For both, the whole scroll view is rendered into one bitmap.
 * onCreate reads the extras, fills the texts and starts three Glide loads: the cover twice, once
 * per background view, and a code image from a signed request. It then wires the click and scroll
 * listeners. Saving captures the view on the main thread, writes a PNG on a new thread, and passes
 * the path to mediaScanHandler, which registers it and shows a toast.
 */
package com.zallavia.client.enteractivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.orhanobut.logger.Logger;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zallavia.client.R;
import com.zallavia.client.improve.json.BlurHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Poster extends FragmentActivity {

    @BindView(R.id.tv_poster_title)
    TextView tvPosterTitle;
    @BindView(R.id.tv_poster_address)
    TextView tvPosterAddress;
    @BindView(R.id.tv_poster_time)
    TextView tvPosterTime;
    @BindView(R.id.iv_poster_code)
    ImageView ivPosterCode;
    @BindView(R.id.iv_poster_bg)
    ImageView ivPosterBg;
    @BindView(R.id.iv_poster_pic)
    ImageView ivPosterPic;
    @BindView(R.id.poster_scroll)
    NestedScrollView posterScroll;
    @BindView(R.id.view_share_save)
    RelativeLayout viewShareSave;
    @BindView(R.id.view_share_weixin)
    RelativeLayout viewShareWeixin;
    @BindView(R.id.view_share_wxcircle)
    RelativeLayout viewShareWxcircle;
    @BindView(R.id.view_share_sina)
    RelativeLayout viewShareSina;
    @BindView(R.id.view_share_qq)
    RelativeLayout viewShareQq;
    @BindView(R.id.view_share_qzone)
    RelativeLayout viewShareQzone;
    @BindView(R.id.tv_poster_tip)
    TextView tvPosterTip;
    @BindView(R.id.my_card)
    CardView myCard;
    @BindView(R.id.share_icon)
    ImageView shareIcon;
    @BindView(R.id.share_icon2)
    ImageView shareIcon2;
    @BindView(R.id.share_icon3)
    ImageView shareIcon3;
    @BindView(R.id.share_icon4)
    ImageView shareIcon4;
    @BindView(R.id.share_icon5)
    ImageView shareIcon5;
    @BindView(R.id.share_icon6)
    ImageView shareIcon6;
    @BindView(R.id.iv_poster_backg)
    ImageView ivPosterBackg;
    @BindView(R.id.iv_collspand_back)
    ImageView ivCollspandBack;
    @BindView(R.id.fl_toolbar)
    FrameLayout flToolbar;
    /**
     * Every share action uses this one listener. It toasts on success and on cancel, logs errors,
     * and does nothing on start.
     */
    private UMShareListener shareListener;

    /**
     * Each finished cover load overwrites this with its bitmap. Two loads run, so whichever
     * finishes last stays here.
     */
    private Bitmap posterBitmap;
    private String eventId;
    private String title;
    private String venue;
    private String time;

    /**
     * The handler is created on the thread that builds the activity, so handleMessage runs on the
     * main thread even though writeBitmapToFile posts to it from a worker thread.
     */
    Handler mediaScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filePath = (String) msg.obj;
            String[] split = filePath.split("/");
            // The last path segment becomes the media store title, e.g. ".../DCIM/Camera/abc.png"
            // gives "abc.png".
            String fileName = split[split.length - 1];
            try {
                MediaStore.Images.Media.insertImage(getApplicationContext()
                        .getContentResolver(), filePath, fileName, null);
            } catch (FileNotFoundException e) {
                // A failed insert is only printed; the scan broadcast and the success toast below
                // still run.
                e.printStackTrace();
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
            Toast.makeText(Poster.this, "图片保存图库成功", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_poster);
        // Binding must follow setContentView and come before showContent and initShareListeners,
        // which use the bound views. readIntentExtras must come before showContent, which reads
        // the fields it sets.
        ButterKnife.bind(this);
        readIntentExtras();
        showContent();
        initShareListeners();
    }

    private void initShareListeners() {
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                DialogUtils.showShortToast(Poster.this, " 分享成功啦");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                String msg = t.getMessage();
                Logger.d((Object) msg);
                // Only errors whose message contains "2008" get a toast; any other failure, or a
                // null message, is passed to Logger.d and shows nothing.
                if (!TextUtils.isEmpty(msg) && msg.contains("2008")) {
                    DialogUtils.showLongToast(Poster.this, "分享失败,您未安装相关应用");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                DialogUtils.showShortToast(Poster.this, " 分享取消了");
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
        };
        // Each tap captures the scroll view again, so the saved or shared image shows the poster
        // as it currently looks.
        viewShareSave.setOnClickListener(view -> onSaveClick(view));
        viewShareWeixin.setOnClickListener(view -> onWeixinClick(view));
        viewShareWxcircle.setOnClickListener(view -> onWxCircleClick(view));
        viewShareSina.setOnClickListener(view -> onSinaClick(view));
        viewShareQq.setOnClickListener(view -> onQqClick(view));
        viewShareQzone.setOnClickListener(view -> onQzoneClick(view));
        ivCollspandBack.setOnClickListener(view -> closePage(view));
        // NestedScrollView has its own setOnScrollChangeListener overload, so the cast picks
        // View's listener type for the lambda.
        posterScroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> toggleToolbar(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    private void onSaveClick(View v) {
        saveEventPoster();
    }

    private void onWeixinClick(View v) {
        shareTo(SHARE_MEDIA.WEIXIN);
    }

    private void onWxCircleClick(View v) {
        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    private void onSinaClick(View v) {
        shareTo(SHARE_MEDIA.SINA);
    }

    private void onQqClick(View v) {
        shareTo(SHARE_MEDIA.QQ);
    }

    private void onQzoneClick(View v) {
        shareTo(SHARE_MEDIA.QZONE);
    }

    private void closePage(View v) {
        finish();
    }

    private void toggleToolbar(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only the vertical offset matters. At the top (scrollY 0) the toolbar is gone, and any
        // offset, e.g. scrollY 1, shows it; the other arguments are ignored.
        if (scrollY != 0) {
            flToolbar.setVisibility(View.VISIBLE);
        } else {
            flToolbar.setVisibility(View.GONE);
        }
    }

    private void saveEventPoster() {
        // The file name is the encoded event id, so saving the same event again targets the same
        // path.
        savePosterAsync(SignUtils.encode(eventId), captureScrollView(posterScroll));
    }

    private void shareTo(SHARE_MEDIA shareMedia) {
        // The image is captured before the platform is checked. A SHARE_MEDIA value matched by
        // none of the blocks below captures and then shares nothing; each of the five callers
        // passes a matched value.
        UMImage image = new UMImage(this, captureScrollView(posterScroll));
        if (shareMedia == SHARE_MEDIA.QQ) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener)
                    .withMedia(image)
                    .share();
        }
        if (shareMedia == SHARE_MEDIA.QZONE) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(shareListener)
                    .withMedia(image)
                    .share();
        }
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .withMedia(image)
                    .share();
        }
        if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .withMedia(image)
                    .share();
        }
        if (shareMedia == SHARE_MEDIA.SINA) {
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(shareListener)
                    .withMedia(image)
                    .share();
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode.
     */
    private void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showContent() {
        tvPosterTitle.setText(title);
        tvPosterAddress.setText(venue);
        tvPosterTime.setText(time);
        // The helper's parameters shadow the fields with the same names. So this call blurs into
        // ivPosterBg and the next into ivPosterBackg, both calls set ivPosterPic, and each starts
        // its own download.
        loadBlurredBackground(eventId, ivPosterPic, ivPosterBg);
        loadBlurredBackground(eventId, ivPosterPic, ivPosterBackg);
        String timestamp = SignUtil.currentTimestamp();
        // The signature covers only the timestamp pair, and the same timestamp value goes into the
        // query below.
        String sign = SignUtils.encode(SignUtil.sign(new String[]{"timestamp", timestamp}));
        String realURl = "https://api.showtime.example/system/wxa/code_img.json?" + "platform=" + 7 + "&timestamp=" + timestamp + "&sign=" + sign + "&path=pages/index/index?" + "id=" + eventId + "&width=230";
        Glide.with(this)
                .load(realURl).into(ivPosterCode);
    }

    private void loadBlurredBackground(String eventId, ImageView ivPosterPic, ImageView ivPosterBg) {
        String realUrl =
                "https://api.showtime.example/event/cover.json?" +
                        "event_code=" + SignUtils.encode(eventId) + "&" +
                        "platform=" + 2;
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The cast requires Glide to deliver a BitmapDrawable; any other drawable type
                // throws here.
                BitmapDrawable bd = (BitmapDrawable) resource;
                ivPosterPic.setImageDrawable(resource);
                posterBitmap = bd.getBitmap();
                // The pic view gets the sharp cover, while the background view gets a blurred copy
                // with a darkening color filter over it.
                ivPosterBg.setImageBitmap(BlurHelper.stackBlur(posterBitmap, 30));
                ivPosterBg.setColorFilter(Color.parseColor("#bf303030"), PorterDuff.Mode.DARKEN);
            }
        };
        Glide.with(this).load(realUrl).into(target);
    }

    private void readIntentExtras() {
        Intent in = getIntent();
        eventId = in.getStringExtra("event_id");
        title = in.getStringExtra("title");
        venue = in.getStringExtra("venue");
        time = in.getStringExtra("time");
    }

    //用于截图scrollview,生成bitmap
    public Bitmap captureScrollView(NestedScrollView scrollView) {
        int h = 0;
        Bitmap bitmap;
        // Returns null when scrollView is null or its children have no height yet, as before the
        // first layout pass.
        if (scrollView != null) {
            // 获取scrollview实际高度
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                // Summing the child heights gives the full content height, not just the visible
                // part, so the bitmap holds the whole poster.
                h += scrollView.getChildAt(i).getHeight();
            }
            // 确保截取的高度不为0
            if (h > 0) {
                // 创建对应大小的bitmap
                bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
                // 截取scrollview
                Canvas canvas = new Canvas(bitmap);
                scrollView.draw(canvas);
            } else {
                bitmap = null;
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    public void savePosterAsync(String fileName, Bitmap btp) {
        // The write runs off the main thread, so the caller returns at once and learns of
        // completion only through mediaScanHandler's toast.
        new Thread(() -> {
            writeBitmapToFile(fileName, btp);
        }).start();
    }

    private void writeBitmapToFile(String fileName, Bitmap btp) {
        String sdRoot = Environment.getExternalStorageDirectory().getPath();
        // The path is the external storage root plus DCIM/Camera and the given name with .png
        // appended.
        File file = new File(sdRoot +
                "/DCIM/Camera/" +
                fileName + ".png");
        try {
            // createNewFile returns false when the file already exists, which is ignored; the
            // stream then overwrites the existing content.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            btp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Message msg = Message.obtain();
            msg.obj = file.getPath();
            // The path goes to the main-thread handler, which inserts the file into the media
            // store and broadcasts a scan.
            mediaScanHandler.sendMessage(msg);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // An I/O failure is only printed, so the user sees no toast.
            e.printStackTrace();
        }
    }
}

/*
 * Sets up the whole app process: share-platform keys in the constructor, then logging, push,
 * instant messaging, device ids, picker defaults and the image loader in onCreate. onCreate
 * branches on the process name. The messaging push config, message templates, the conversation
 * click listener and the OAID lookup run only in the process whose name equals the package name.
 * Custom message types, picker defaults and the image loader are set up in every process.
 * initUmeng assigns pushAgent, which initUmengHandlers then uses to attach the message and
 * notification-click handlers, so those two must run in that order. Notification clicks are routed
 * to SplashActivity by a "module" extra.
 */
package com.zallavia.client.application;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.multidex.MultiDex;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.LocationHelper;
import com.zallavia.client.customemessage.OrderMsg;
import com.zallavia.client.customemessage.OrderMsgProvider;
import com.zallavia.client.customemessage.ShareMsg;
import com.zallavia.client.customemessage.ShareMsgProvider;
import com.zallavia.client.customemessage.SystemMsg;
import com.zallavia.client.customemessage.SystemMsgProvider;
import com.zallavia.client.config.AppInitializer;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.config.PushInitializer;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.enteractivity.SplashActivity;
import com.zallavia.client.processactivity.AMAPLocationActivity;
import com.zallavia.client.version.VersionUtil;

import io.rong.imageloader.cache.disc.impl.UnlimitedDiskCache;
import io.rong.imageloader.cache.disc.naming.HashCodeFileNameGenerator;
import io.rong.imageloader.cache.memory.impl.LruMemoryCache;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.ImageLoaderConfiguration;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.assist.QueueProcessingType;
import io.rong.imageloader.core.decode.BaseImageDecoder;
import io.rong.imageloader.core.display.SimpleBitmapDisplayer;
import io.rong.imageloader.core.download.BaseImageDownloader;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.io.File;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.jaaksi.pickerview.widget.PickerView;

public class Myapplication extends Application {
    /**
     * Field initializers run before the constructor body, so apiInfo is already set when the
     * constructor reads the keys from it.
     */
    private ApiInfo apiInfo = ApiInfo.getInstance();

    /**
     * Runs before attachBaseContext and onCreate, so the share platforms are configured before any
     * other setup here, using only ApiInfo and no Context.
     */
    public Myapplication(){
        PlatformConfig.setWeixin(apiInfo.getAPPID(), apiInfo.getWECHARTKEY());
        PlatformConfig.setQQZone(apiInfo.getTENCENTAPPID(), apiInfo.getTENCENTAPPKEY());
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
    }

    /**
     * Only setAppContext writes this field, and onCreate never calls it, so getAppContext returns
     * null until some caller sets it.
     */
    public static Context appContext;
    /**
     * Null until initUmeng assigns it, so initUmengHandlers must not run before initUmeng.
     */
    private PushAgent pushAgent;
    private PendingIntent pendingIntent;
    private static Myapplication instance;
    /**
     * Broadcast after the push device token has been stored, so receivers can read the new token.
     */
    public static final String UPDATE_STATUS_ACTION = "com.zallavia.client.action.UPDATE_STATUS";
    /**
     * Only stored and returned by setCallback and getCallback; no code here calls it.
     */
    private LocationHelper.LocationInfo callback = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before instance is assigned, so getInstance still returns null while this call runs
        // on first creation.
        AppInitializer.getInstance().init(getApplicationContext());
        instance = this;
        // Placed ahead of initOaidSdk, which later calls MdidSdkHelper.
        JLibrary.InitEntry(this);
        initHttpClient();
        PushInitializer.preInit(this);
        initPushInBackground();
        VersionUtil.init(this, VersionUtil.getVersionName(this));
        // getCurrentProcessName returns null when no running process matches; equals is then false
        // and this whole block is skipped.
        if (getApplicationInfo().packageName.equals(getCurrentProcessName(getApplicationContext()))) {
            // The push config is set before RongIM.init, so init already sees the vendor push
            // channels.
            RongPushClient.setPushConfig(new PushConfig.Builder().enableHWPush(true).enableVivoPush(true).enableMiPush("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY").build());
            // Init also needs privacy consent and the PushInitializer main-process check, while
            // the registrations below are not gated by these conditions.
            if (PrivacyPrefs.getInstance(this).isPrivacyAgreed() && PushInitializer.isMainProcess(this)) {
                RongIM.init(this, "YOUR_RONG_APP_KEY", true);
            }
            RongIM.getInstance().registerMessageTemplate(new OrderMsgProvider());
            RongIM.getInstance().registerMessageTemplate(new SystemMsgProvider());
            RongIM.getInstance().registerMessageTemplate(new ShareMsgProvider());
            RongIM.setConversationBehaviorListener(new ConversationBehaviorHandler());
            initOaidSdk();
        }
        // Message types are registered in every process, outside the package-name check.
        RongIM.registerMessageType(OrderMsg.class);
        RongIM.registerMessageType(SystemMsg.class);
        RongIM.registerMessageType(ShareMsg.class);
        initPickerView();
        initImageLoader();
    }

    /**
     * The ids arrive later through handleIdSupplier.
     */
    private void initOaidSdk() {
        MdidSdkHelper.InitSdk(this, true, this::handleIdSupplier);
    }

    /**
     * Saves the AAID under "msa_adid" and the OAID under "msa_odid", but only when the supplier
     * reports support and the value is non-empty. An empty id leaves any earlier stored value in
     * place. The supplier is shut down whenever it is non-null, supported or not.
     */
    private void handleIdSupplier(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            return;
        }
        if (supplier.isSupported()) {
            String aaid = supplier.getAAID();
            if (!TextUtils.isEmpty(aaid)) {
                PrefsHelper.putString2(getApplicationContext(), "msa_adid", aaid);
            }
            String oaid = supplier.getOAID();
            if (!TextUtils.isEmpty(oaid)) {
                PrefsHelper.putString2(getApplicationContext(), "msa_odid", oaid);
            }
        }
        supplier.shutDown();
    }
    /**
     * Sets up Umeng, requests a device token and registers the vendor push channels; it is
     * normally called from the worker thread in initPushInBackground. It ends with
     * initUmengHandlers, which relies on pushAgent being assigned just below.
     */
    public void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", 1, "YOUR_UMENG_MESSAGE_SECRET");
        pushAgent = PushAgent.getInstance(this);
        pushAgent.setNotificationPlaySound(1);
        // The callbacks arrive asynchronously. On success the token is saved under "device_token"
        // before UPDATE_STATUS_ACTION is broadcast, so receivers find it already stored; a failure
        // is only logged.
        pushAgent.register(new IUmengRegisterCallback() {
            public void onSuccess(String deviceToken) {
                PrefsHelper.putString2(getApplicationContext(), "device_token", deviceToken);
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
                Log.d("MSG", "deviceToken" + deviceToken);
            }

            public void onFailure(String errorCode, String errorMessage) {
                Log.d("MSG", "deviceToken" + errorCode + errorMessage);
            }
        });
        // The OAID obtained here is only logged, unlike the one handled by handleIdSupplier, which
        // is stored.
        UMConfigure.getOaid(this, new OnGetOaidListener() {
            public void onGetOaid(String oaid) {
                Log.i("mob", "oaid" + oaid);
            }
        });
        MiPushRegistar.register(getApplicationContext(), "YOUR_MIPUSH_APP_KEY", "YOUR_MIPUSH_APP_SECRET");
        HuaWeiRegister.register(getApplicationContext());
        VivoRegister.register(getApplicationContext());
        // Without privacy consent only onAppStart is skipped; every call above in this method
        // still runs.
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        MobclickAgent.setCatchUncaughtExceptions(true);
        initUmengHandlers();
    }

    /**
     * The worker thread starts only after privacy consent and only in the main process. Otherwise
     * initUmeng, and with it initUmengHandlers, waits for AppInitializer.initAfterConsent.
     */
    private void initPushInBackground() {
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed() && PushInitializer.isMainProcess(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initUmeng();
                }
            }).start();
        }
    }

    /**
     * Only installs a pretty-format Logger adapter tagged "yp_app"; no HTTP client is created.
     */
    private void initHttpClient() {
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder().tag("yp_app").build();
        Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(config));
    }

    /**
     * Writes static defaults that pickers read when they are created, so it must run before any
     * picker is built.
     */
    private void initPickerView() {
        PickerView.sDefaultVisibleItemCount = 3;
        PickerView.sDefaultItemSize = 50;
        PickerView.sDefaultIsCirculation = false;
        PickerView.sOutTextSize = 16;
        PickerView.sCenterTextSize = 18;
        PickerView.sCenterColor = Color.GRAY;
        PickerView.sOutColor = Color.GRAY;
        int padding = org.jaaksi.pickerview.util.Util.dip2px(this, 10f);
        // Applies the same 10 dp padding, converted to pixels, to all four sides.
        org.jaaksi.pickerview.picker.BasePicker.sDefaultPaddingRect = new Rect(padding, padding, padding, padding);
        org.jaaksi.pickerview.picker.BasePicker.sDefaultPickerBackgroundColor = Color.WHITE;
        org.jaaksi.pickerview.picker.BasePicker.sDefaultCanceledOnTouchOutside = false;
        org.jaaksi.pickerview.widget.DefaultCenterDecoration.sDefaultLineWidth = 1.0f;
        org.jaaksi.pickerview.widget.DefaultCenterDecoration.sDefaultLineColor = Color.GRAY;
        int horizontal = org.jaaksi.pickerview.util.Util.dip2px(this, 0f);
        int vertical = org.jaaksi.pickerview.util.Util.dip2px(this, 2f);
        // Top and bottom take the negated 2 dp pixel value, while left and right use the 0 dp
        // value.
        org.jaaksi.pickerview.widget.DefaultCenterDecoration.sDefaultMarginRect = new Rect(horizontal, -vertical, horizontal, -vertical);
    }

    /**
     * Returns null until onCreate assigns instance.
     */
    public synchronized static Myapplication getInstance() {
        return instance;
    }

    /**
     * The default options show rc_loading both while an image loads and when it fails. They cache
     * in memory and on disk and honour EXIF orientation.
     */
    public void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rc_loading)
                .showImageOnFail(R.drawable.rc_loading)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        // The disk cache lives under MyApp/files at the external storage root, and the path is
        // rebuilt each time this method runs.
        File cacheDir = new File(android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + "MyApp" + File.separator + "files");
        // Memory cache is an LruMemoryCache of 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache
        // is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 1000 files. Downloads use three
        // threads in FIFO order at one below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(1000)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();
        // ImageLoader is a singleton, and onCreate is where this configuration is applied to it.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Scans the running processes for the one whose pid equals this process's pid and returns its
     * name at the first match, or null if none matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        return processName;
    }

    public void setCallback(LocationHelper.LocationInfo callback) {
        this.callback = callback;
    }

    public LocationHelper.LocationInfo getCallback() {
        return callback;
    }

    /**
     * Loads the launcher icon through RongContext and casts it to BitmapDrawable, so any other
     * drawable type fails the cast.
     */
    private Bitmap getAppIcon() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return bitmapDrawable.getBitmap();
    }

    /**
     * True only when the push id is non-null and non-empty and the conversation type is SYSTEM.
     * Any other combination gives false, including a SYSTEM message with an empty push id.
     */
    private boolean isSystemConversation(PushNotificationMessage pushNotificationMessage) {
        if (pushNotificationMessage.getPushId() != null && !pushNotificationMessage.getPushId().equals("")) {

            if (pushNotificationMessage.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every callback returns false, which under RongIM's listener convention leaves the default
     * handling in place.
     */
    public class ConversationBehaviorHandler implements RongIM.ConversationBehaviorListener {
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            // A location message opens AMAPLocationActivity with the message content as the
            // "location" extra. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity
            // context. The method still returns false, so the click is also passed on.
            if (message.getContent() instanceof LocationMessage) {
                Intent intent = new Intent(context, AMAPLocationActivity.class);
                intent.putExtra("location", message.getContent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            if (message.getContent() instanceof ImageMessage) {
            }


            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String url) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }

    }

    /**
     * Starts real-time location sharing for the conversation, then opens AMAPLocationActivity with
     * the conversation type's integer value and the target id, so the activity can find the same
     * session.
     */
    private void startLocationSharing(Context context, Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.getInstance().startRealTimeLocation(conversationType, targetId);
        Intent locationIntent = new Intent(getApplicationContext(), AMAPLocationActivity.class);
        locationIntent.putExtra("conversationType", conversationType.getValue());
        locationIntent.putExtra("targetId", targetId);
        locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(locationIntent);
    }

    /**
     * Joins an existing sharing session and opens AMAPLocationActivity with the same two extras
     * that startLocationSharing passes.
     */
    private void joinLocationSharing(Context context, Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.getInstance().joinRealTimeLocation(conversationType, targetId);

        Intent locationIntent = new Intent(getApplicationContext(), AMAPLocationActivity.class);
        locationIntent.putExtra("conversationType", conversationType.getValue());
        locationIntent.putExtra("targetId", targetId);
        context.startActivity(locationIntent);

    }

    /**
     * Needs pushAgent from initUmeng; if it is still null, the setMessageHandler call below throws
     * NullPointerException.
     */
    public void initUmengHandlers() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        };
        pushAgent.setMessageHandler(messageHandler);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // Starts as empty, so a missing extras map or a failed lookup, both caught below,
                // falls back to the plain splash launch.
                String module = "";
                try {
                    module = msg.extra.get("module");
                } catch (Exception e) {
                }


                // A null or empty module opens SplashActivity with no extras; any other value goes
                // to openModule.
                if (module == null || module.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                } else {
                    openModule(module, msg);
                }
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

            }

        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Only "event" forwards data, copying event_id into the intent. "order", "wallet" and "coupon"
     * each open SplashActivity with no extras, and any other module starts nothing. Callers must
     * pass a non-null module, since a switch on a null String throws.
     */
    protected void openModule(String module, UMessage message) {
        switch (module) {
            case "event": {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtra("event_id", message.extra.get("event_id"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
            break;
            case "order": {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
            break;
            case "wallet": {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
            break;
            case "coupon": {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
            break;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        Myapplication.appContext = appContext;
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes outside the primary dex can load
     * during the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

/*
 * Stand-in for Umeng share's com.umeng.socialize.PlatformConfig, which no registry serves.
 * Keeps the app id/key the app registers for each platform.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, APPIDPlatform> CONFIGS = new EnumMap<>(SHARE_MEDIA.class);

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        put(appId, appSecret, null, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void setQQZone(String appId, String appKey) {
        put(appId, appKey, null, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        put(appKey, appSecret, redirectUrl, SHARE_MEDIA.SINA);
    }

    /** The id/key registered for platform, or null. */
    public static synchronized APPIDPlatform getPlatform(SHARE_MEDIA platform) {
        return CONFIGS.get(platform);
    }

    private static synchronized void put(String appId, String appKey, String redirectUrl, SHARE_MEDIA... platforms) {
        APPIDPlatform p = new APPIDPlatform(appId, appKey, redirectUrl);
        for (SHARE_MEDIA media : platforms) {
            CONFIGS.put(media, p);
        }
    }

    public static class APPIDPlatform {
        public final String appId;
        public final String appkey;
        public final String redirectUrl;

        APPIDPlatform(String appId, String appkey, String redirectUrl) {
            this.appId = appId;
            this.appkey = appkey;
            this.redirectUrl = redirectUrl;
        }
    }
}

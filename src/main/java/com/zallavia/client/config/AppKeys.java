/*
 * Holds, as compile-time string constants, the app keys, IDs, secrets and channel name that
 * PushInitializer hands to the Umeng SDK and to the device-vendor push registrations.
 */
package com.zallavia.client.config;

public class AppKeys {

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String UMENG_APP_SECRET = "YOUR_UMENG_SECRET";
    public static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_SECRET";
    /**
     * Passed with the app key to both UMConfigure.preInit and UMConfigure.init, so both stages
     * report the same channel.
     */
    public static final String UMENG_CHANNEL = "Umeng";

    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static final String VIVO_APP_ID = "YOUR_VIVO_APP_ID";
    public static final String MEIZU_APP_ID = "YOUR_MEIZU_APP_ID";
    public static final String MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY";
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";
}

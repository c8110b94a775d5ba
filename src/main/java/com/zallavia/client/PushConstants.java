/*
 * Holds the permission name string used for receiving push messages.
 */
package com.zallavia.client;

public final class PushConstants {

    public static final class PushPermission {
        public static final String RECEIVE_PERMISSION = "com.zallavia.client.permission.MIPUSH_RECEIVE";
    }


}

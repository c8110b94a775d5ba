/*
 * Stand-in for RongCloud IM 2.x io.rong.imlib.model.MessageContent, which no registry serves: the
 * base of every message type. A type encodes itself to bytes with encode() and is rebuilt on the
 * receiving side by its public constructor taking those bytes (see LocalStore.transfer); the type's
 * @MessageTag names it. The sender's user info rides along when the kit attaches it.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

/*
 * Stand-in for the LinkedME deep-link SDK's LinkedMe class (com.microquation.linkedme.android),
 * which is not in the tree and no registry serves. Holds the log tag and the flag, used by the
 * app's callback.BaseCallback, that a deep-link callback has been delivered. setImmediate(true)
 * (called by the main screen) allows a deep link to be handled as soon as it arrives; no deep links
 * reach this host, since resolving one needs LinkedME's server.
 */
package com.microquation.linkedme.android;

public class LinkedMe {

    public static final String TAG = "LinkedME";

    private static LinkedMe instance;

    private volatile boolean callbackInvoked;

    private volatile boolean immediate;

    private LinkedMe() {
    }

    public static synchronized LinkedMe getInstance() {
        if (instance == null) {
            instance = new LinkedMe();
        }
        return instance;
    }

    public boolean isCallbackInvoked() {
        return callbackInvoked;
    }

    public void setCallbackInvoked(boolean invoked) {
        this.callbackInvoked = invoked;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }
}

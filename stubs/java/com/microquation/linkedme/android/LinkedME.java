/*
 * Stand-in for the LinkedME deep-link SDK's entry class com.microquation.linkedme.android.LinkedME,
 * which is not in the tree and no registry serves. setImmediate(true) (called by the main screen)
 * allows a deep link to be handled as soon as it arrives; no deep links reach this host, since
 * resolving one needs LinkedME's server.
 */
package com.microquation.linkedme.android;

public class LinkedME {

    private static LinkedME instance;

    private volatile boolean immediate;

    private LinkedME() {
    }

    public static synchronized LinkedME getInstance() {
        if (instance == null) {
            instance = new LinkedME();
        }
        return instance;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }
}

/*
 * Single-method callback contract that receives the deep-link object, its custom properties and an
 * error value; BaseCallback implements it.
 */
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.core.LinkCallback;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;

/**
 * LinkedMe回调接口
 */
public interface Listener {

    void handle(LMUniversalObject universalObject, LinkProperties linkProperties, LinkCallback error);

}

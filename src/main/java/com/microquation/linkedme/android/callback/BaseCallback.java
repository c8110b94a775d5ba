/*
 * Listener base that runs the subclass hook process at most once per instance unless the shared
 * LinkedMe invoked flag is cleared elsewhere. Each run sets both the instance flag and the global
 * flag.
 */
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.LinkedMe;
import com.microquation.linkedme.android.core.LinkCallback;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;

/**
 * LinkedMe回调基类
 */
public abstract class BaseCallback implements Listener {

    private boolean handled = false; // 是否已经触发回调

    /**
     * 重置标志
     */
    public void reset() {
        this.handled = false;
    }

    /**
     * 处理回调，已处理过时只有在LinkedMe的标志未设置时才会再次处理
     * @param universalObject 深度链接传递过来的物品信息
     * @param linkProperties 深度链接传递过来的自定义属性KV结构
     * @param error 错误码
     */
    @Override
    public void handle(LMUniversalObject universalObject, LinkProperties linkProperties, LinkCallback error) {
        // A first call on an instance always runs. Later calls on the same instance run only while
        // the global flag is false, so handled true with the flag true skips the call.
        if (!handled || !LinkedMe.getInstance().isCallbackInvoked()) {
            process(universalObject, linkProperties, error);
            LinkedMe.getInstance().setCallbackInvoked(true);
            handled = true;
        }
    }

    public abstract void process(LMUniversalObject universalObject, LinkProperties linkProperties, LinkCallback error);
}

package com.zallavia.client.improve.contract;

/**
 * What a screen that shows one session's data offers to whoever loads it.
 */
public interface SessionView {

    void showSession(Object session);

    void hideLoading();
}

package com.so.oa.listener;

/**
 * Told when an SDK flow (such as the review) has finished.
 */
public interface CallBackListener {
    void onFinish();
}

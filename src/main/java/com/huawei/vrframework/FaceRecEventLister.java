/*
 * Callback contract receiving a command code plus one snapshot of reconstruction data.
 */
package com.huawei.vrframework;

public interface FaceRecEventLister {
    void onEvent(int cmdCode, FaceReconstructCallBackData data);
}

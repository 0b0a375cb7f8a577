/*
 * Mutable holder of the buffers and integer state passed with each event; every field starts as
 * null or zero until the sender assigns it.
 */
package com.huawei.vrframework;

import java.nio.ByteBuffer;

public class FaceReconstructCallBackData {
    /**
     * The sender assigns buffer references here, so reading them reads the sender's buffers
     * directly.
     */
    public ByteBuffer mRgbData = null;
    public ByteBuffer mDepthData = null;
    public ByteBuffer m2DModelData = null;
    public ByteBuffer m3DModelData = null;
    public ByteBuffer mTexData = null;
    public int mProcessState = 0;
    public int mAlgStateRoll = 0;
    public int mAlgStateYaw = 0;
    public int mAlgStatePitch = 0;
    public int mAlgStateDistance = 0;
    public int mAlgStateX = 0;
    public int mAlgStateY = 0;
    public FaceReconstructCallBackData(){
    }
}

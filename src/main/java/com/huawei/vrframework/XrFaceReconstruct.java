/*
 * Wraps a native face reconstruction engine behind XrFaceReconstructAPI. init obtains a native
 * handle and stores it, and every later lifecycle call forwards that handle with its arguments to
 * a static native function, returning the native integer result unchanged. In the other direction,
 * native code invokes callbackFromNative, which copies this object's current buffer references and
 * state values into a new FaceReconstructCallBackData and hands it to the single registered
 * listener. Calls made before init pass a handle of 0, because that is the default value of a long
 * field.
 */
package com.huawei.vrframework;

import android.util.Log;

import java.nio.ByteBuffer;

public class XrFaceReconstruct implements XrFaceReconstructAPI {
    public static final String LogTag = "XrFaceReconstruct";
    /**
     * Set only by init; all native calls after that read it from here.
     */
    private long mNativeHandle;
    /**
     * Holds at most one listener; without one, callbacks are logged and then dropped.
     */
    private FaceRecEventLister mEventListener;
    private ByteBuffer mRgbData = null;
    private ByteBuffer mDepthData = null;
    private ByteBuffer m2DModelData = null;
    private ByteBuffer m3DModelData = null;
    private ByteBuffer mTexData = null;
    private int mProcessState = 0;
    private int mAlgStateRoll = 0;
    private int mAlgStateYaw = 0;
    private int mAlgStatePitch = 0;
    private int mAlgStateDistance = 0;
    private int mAlgStateX = 0;
    private int mAlgStateY = 0;

    /**
     * Replaces any earlier listener rather than adding another; passing null stops event delivery.
     */
    public void addEventListener(FaceRecEventLister listener) {
        mEventListener = listener;
    }

    // Invoked by native code; passes a snapshot of the current state to the listener.
    public void callbackFromNative(int cmdCode) {
        Log.d(LogTag, "callbackFromNative cmdCode:" + cmdCode + "mEventListener " + mEventListener);
        // With no listener, no data object is built, so an event costs only the log line.
        if (mEventListener != null) {
            Log.d(LogTag, "callbackFromNative  mProcessState:" + mProcessState);
            // A fresh object per event means a listener that keeps one sees the integer values
            // from this call even after later events, though the buffers inside are still shared
            // references.
            FaceReconstructCallBackData CallBackData = new FaceReconstructCallBackData();
            CallBackData.mRgbData = mRgbData;
            CallBackData.mDepthData = mDepthData;
            CallBackData.m2DModelData = m2DModelData;
            CallBackData.m3DModelData = m3DModelData;
            CallBackData.mTexData = mTexData;
            CallBackData.mProcessState = mProcessState;
            CallBackData.mAlgStateRoll = mAlgStateRoll;
            CallBackData.mAlgStateYaw = mAlgStateYaw;
            CallBackData.mAlgStatePitch = mAlgStatePitch;
            CallBackData.mAlgStateDistance = mAlgStateDistance;
            CallBackData.mAlgStateX = mAlgStateX;
            CallBackData.mAlgStateY = mAlgStateY;
            // cmdCode is passed through unchanged, so the listener compares it against the CMD_
            // constants below.
            mEventListener.onEvent(cmdCode, CallBackData);
        }
    }

    @Override
    public long init() {
        // Hands this instance to the native side and keeps the returned handle for every later
        // call.
        mNativeHandle = initFromNative(this);
        Log.i(LogTag, "init enter " + this);
        return mNativeHandle;
    }

    @Override
    public int setConfig(int aeType, int manualExp, int manualGain, int mode, int vcselIntensity, int camptureMode, int fps) {
        Log.i(LogTag, "setConfig enter " + mNativeHandle);
        // All seven settings are passed through in order without any checks on the Java side.
        return setConfigFromNative(mNativeHandle, aeType, manualExp, manualGain, mode, vcselIntensity, camptureMode, fps);
    }

    @Override
    public int startPreview() {
        Log.i(LogTag, "startPreview enter " + mNativeHandle);
        return startPreviewFromNative(mNativeHandle);
    }

    @Override
    public int startReconstruct() {
        Log.i(LogTag, "startReconstruct enter " + mNativeHandle);
        return startReconstructFromNative(mNativeHandle);
    }

    @Override
    public int stopReconstruct() {
        Log.i(LogTag, "stopReconstruct enter " + mNativeHandle);
        return stopReconstructFromNative(mNativeHandle);
    }

    @Override
    public int getFaceModel(ByteBuffer modelData, int modelDatalength, ByteBuffer texData, int texDatalength) {
        Log.i(LogTag, "getFaceModel enter" + mNativeHandle);
        // The buffer capacities are not checked here; the explicit lengths go to native code
        // beside each buffer.
        return getFaceModelFromNative(mNativeHandle, modelData, modelDatalength, texData, texDatalength);
    }

    // command codes passed to callbackFromNative
    public static int CMD_3D_MODEL_DATA = 0x203;
    public static int CMD_PROCESS_STATE = 0x204;
    public static int CMD_RBG_DATA = 0x207;
    public static int CMD_DEPTH_DATA = 0x208;
    public static int CMD_2D_MODEL_DATA = 0x209;

    /**
     * Preview face check results run from 0x00 to 0x07.
     */
    public static int FACE_PREV_FACE_OK = 0x00;
    public static int FACE_PREV_FACE_NO_DETECTED = 0x01;
    public static int FACE_PREV_FACE_POSE_WRONG = 0x02;
    public static int FACE_PREV_FACE_NOT_REAL = 0x03;
    public static int FACE_PREV_FACE_ANGLE_WRONG = 0x04;
    public static int FACE_PREV_FACE_TOO_FAR = 0x05;
    public static int FACE_PREV_FACE_TOO_CLOSE = 0x06;
    public static int FACE_PREV_FACE_ERROR = 0x07;

    /**
     * Online guidance codes live in the 0x1000 range, well away from the preview codes.
     */
    public static int FACE_ONLINE_GUIDE_LEFT = 0x1000;
    public static int FACE_ONLINE_GUIDE_RIGHT = 0x1001;
    public static int FACE_ONLINE_GUIDE_BACK = 0x1002;
    public static int FACE_ONLINE_GUIDE_FINISH = 0x1003;
    public static int FACE_ONLINE_NO_FACE = 0x1010;
    public static int FACE_ONLINE_TRACK_BAD = 0x1011;
    public static int FACE_ONLINE_PITCH_RAISE = 0x1012;
    public static int FACE_ONLINE_PITCH_DOWN = 0x1013;
    public static int FACE_ONLINE_TEXTURE_BAD = 0x1014;

    /**
     * These natives are static, so they receive no instance and need the handle passed in
     * explicitly; initFromNative instead receives the object itself.
     */
    public static native long initFromNative(Object obj);
    public static native int setConfigFromNative(long handle, int aeType, int manualExp, int manualGain, int mode, int vcselIntensity, int camptureMode, int fps);
    public static native int startPreviewFromNative(long handle);
    public static native int startReconstructFromNative(long handle);
    public static native int stopReconstructFromNative(long handle);
    public static native int getFaceModelFromNative(long handle, ByteBuffer modelData, int modelDatalength, ByteBuffer texData, int texDatalength);
}

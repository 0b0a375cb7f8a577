/*
 * Sessions live in a static map under handles that count up from 1 and are never removed. Frames
 * are four by four pixels: every RGB byte is exposure times gain capped at 255, and every depth
 * sample is 400. Results reach the Java object by writing its private fields through reflection
 * before each callbackFromNative.
 */
package com.huawei.vrframework;

import static com.huawei.vrframework.XrFaceReconstruct.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native face-reconstruction engine and its camera, which are not rebuilt here: a
 * Robolectric shadow of the six natives. It runs on the caller's thread, sets the private fields as
 * JNI would and returns 0 for success, -1 for an error.
 */
@Implements(XrFaceReconstruct.class)
public class ShadowXrFaceReconstruct {
    private static final int PIXELS = 4 * 4;
    private static final int DISTANCE_MM = 400;
    private static final Map<Long, Session> sSessions = new HashMap<>();
    private static long sNextHandle = 1;

    private static class Session {
        XrFaceReconstruct owner;
        int manualExp;
        int manualGain;
        boolean reconstructing;
        ByteBuffer model;
        ByteBuffer texture;
    }

    @Implementation
    protected static long initFromNative(Object obj) {
        Session session = new Session();
        session.owner = (XrFaceReconstruct) obj;
        sSessions.put(sNextHandle, session);
        return sNextHandle++;
    }

    @Implementation
    protected static int setConfigFromNative(long handle, int aeType, int manualExp, int manualGain, int mode, int vcselIntensity, int camptureMode, int fps) {
        Session session = sSessions.get(handle);
        if (session == null) return -1;
        session.manualExp = manualExp;
        session.manualGain = manualGain;
        return 0;
    }

    @Implementation
    protected static int startPreviewFromNative(long handle) {
        Session session = sSessions.get(handle);
        if (session == null) return -1;
        ByteBuffer rgb = rgbFrame(session);
        set(session, "mRgbData", rgb);
        set(session, "mDepthData", depthFrame());
        // five landmarks (eyes, nose, mouth corners) as x, y pixel pairs
        set(session, "m2DModelData", ByteBuffer.wrap(new byte[] {1, 1, 3, 1, 2, 2, 1, 3, 3, 3}));
        set(session, "mAlgStateYaw", 0);
        set(session, "mAlgStateDistance", DISTANCE_MM);
        set(session, "mAlgStateX", 2);
        set(session, "mAlgStateY", 2);
        set(session, "mProcessState", rgb.get(0) == 0 ? FACE_PREV_FACE_NO_DETECTED : FACE_PREV_FACE_OK);
        for (int cmdCode : new int[] {CMD_RBG_DATA, CMD_DEPTH_DATA, CMD_2D_MODEL_DATA, CMD_PROCESS_STATE}) {
            session.owner.callbackFromNative(cmdCode);
        }
        return 0;
    }

    @Implementation
    protected static int startReconstructFromNative(long handle) {
        Session session = sSessions.get(handle);
        if (session == null) return -1;
        session.reconstructing = true;
        int[] guides = {FACE_ONLINE_GUIDE_LEFT, FACE_ONLINE_GUIDE_RIGHT, FACE_ONLINE_GUIDE_BACK, FACE_ONLINE_GUIDE_FINISH};
        int[] yaws = {-30, 30, 0, 0};
        for (int i = 0; i < guides.length; i++) {
            set(session, "mProcessState", guides[i]);
            set(session, "mAlgStateYaw", yaws[i]);
            session.owner.callbackFromNative(CMD_PROCESS_STATE);
        }
        session.model = depthFrame();
        session.texture = rgbFrame(session);
        set(session, "m3DModelData", session.model);
        set(session, "mTexData", session.texture);
        session.owner.callbackFromNative(CMD_3D_MODEL_DATA);
        return 0;
    }

    @Implementation
    protected static int stopReconstructFromNative(long handle) {
        Session session = sSessions.get(handle);
        if (session == null || !session.reconstructing) return -1;
        session.reconstructing = false;
        return 0;
    }

    @Implementation
    protected static int getFaceModelFromNative(long handle, ByteBuffer modelData, int modelDatalength, ByteBuffer texData, int texDatalength) {
        Session session = sSessions.get(handle);
        if (session == null || session.model == null) return -1;
        if (modelDatalength < session.model.capacity() || texDatalength < session.texture.capacity()) return -1;
        modelData.duplicate().clear().put(session.model.duplicate());
        texData.duplicate().clear().put(session.texture.duplicate());
        return 0;
    }

    private static ByteBuffer rgbFrame(Session session) {
        ByteBuffer rgb = ByteBuffer.allocateDirect(PIXELS * 3);
        byte value = (byte) Math.min(255, session.manualExp * session.manualGain);
        while (rgb.hasRemaining()) rgb.put(value);
        return rgb.rewind();
    }

    private static ByteBuffer depthFrame() {
        ByteBuffer depth = ByteBuffer.allocateDirect(PIXELS * 2);
        while (depth.hasRemaining()) depth.putShort((short) DISTANCE_MM);
        return depth.rewind();
    }

    private static void set(Session session, String field, Object value) {
        ReflectionHelpers.setField(session.owner, field, value);
    }
}

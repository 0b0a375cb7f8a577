/*
 * Checks XrFaceReconstruct under Robolectric. Each test gets a fresh instance, and the listener
 * registered in setUp records every command code and its data in call order, so the tests can
 * assert both the sequence and the content of callbacks. startWithExposure sets the exposure and
 * gain, and the tests choose these to control the pixel bytes that come back in the frames.
 */
package com.huawei.vrframework;

import static com.huawei.vrframework.XrFaceReconstruct.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XrFaceReconstructTest {
    private final XrFaceReconstruct face = new XrFaceReconstruct();
    private final List<Integer> codes = new ArrayList<>();
    private final List<FaceReconstructCallBackData> events = new ArrayList<>();

    @Before
    public void setUp() {
        face.addEventListener((cmdCode, data) -> {
            codes.add(cmdCode);
            events.add(data);
        });
    }

    /**
     * Expects init to return nonzero and setConfig to return 0; the second and third setConfig
     * arguments carry exposure and gain.
     */
    private void startWithExposure(int manualExp, int manualGain) {
        assertNotEquals(0, face.init());
        assertEquals(0, face.setConfig(0, manualExp, manualGain, 0, 0, 0, 30));
    }

    @Test
    public void previewSendsFrameThenState() {
        startWithExposure(10, 3);
        assertEquals(0, face.startPreview());
        assertEquals(List.of(CMD_RBG_DATA, CMD_DEPTH_DATA, CMD_2D_MODEL_DATA, CMD_PROCESS_STATE), codes);
        FaceReconstructCallBackData last = events.get(3);
        // The four callbacks get different data objects that still share one RGB buffer.
        assertNotSame(events.get(0), last);
        assertSame(events.get(0).mRgbData, last.mRgbData);
        // Every RGB byte is exposure times gain: 10 * 3 = 30, and because it is nonzero the face
        // counts as detected.
        assertEquals(30, last.mRgbData.get(0));
        assertEquals(FACE_PREV_FACE_OK, last.mProcessState);
    }

    @Test
    public void reconstructGuidesThenSendsModelAndStops() {
        // 200 * 2 = 400 is capped at 255, which is why texture byte 0 is (byte) 255 below.
        startWithExposure(200, 2);
        assertEquals(0, face.startReconstruct());
        // Indices 0 to 3 are the four guide-state callbacks, so the model arrives fifth.
        assertEquals(CMD_3D_MODEL_DATA, (int) codes.get(4));
        // each callback's data keeps the state it was sent with
        int[] states = events.subList(0, 4).stream().mapToInt(data -> data.mProcessState).toArray();
        assertArrayEquals(new int[] {FACE_ONLINE_GUIDE_LEFT, FACE_ONLINE_GUIDE_RIGHT, FACE_ONLINE_GUIDE_BACK, FACE_ONLINE_GUIDE_FINISH}, states);
        assertEquals((byte) 255, events.get(4).mTexData.get(0));
        assertEquals(0, face.stopReconstruct());
        // A second stop fails because reconstruction has already stopped.
        assertEquals(-1, face.stopReconstruct());
    }

    @Test
    public void getFaceModelCopiesModelAndTexture() {
        startWithExposure(5, 5);
        // Before any reconstruction there is no model, so even large buffers are refused.
        assertEquals(-1, face.getFaceModel(ByteBuffer.allocate(1024), 1024, ByteBuffer.allocate(1024), 1024));
        face.startReconstruct();
        FaceReconstructCallBackData data = events.get(4);
        int modelLength = data.m3DModelData.capacity();
        int texLength = data.mTexData.capacity();
        ByteBuffer model = ByteBuffer.allocate(modelLength);
        ByteBuffer tex = ByteBuffer.allocate(texLength);
        // One byte short of the model's capacity is enough to be refused.
        assertEquals(-1, face.getFaceModel(model, modelLength - 1, tex, texLength));
        assertEquals(0, face.getFaceModel(model, modelLength, tex, texLength));
        // ByteBuffer.equals compares the remaining bytes, so this passes only when getFaceModel
        // filled model completely and left its position at 0.
        assertEquals(data.m3DModelData, model);
        assertEquals(data.mTexData, tex);
    }

    @Test
    public void callsBeforeInitFail() {
        // Without init, every call returns -1 and no callback fires.
        assertEquals(-1, face.setConfig(0, 1, 1, 0, 0, 0, 30));
        assertEquals(-1, face.startPreview());
        assertEquals(-1, face.startReconstruct());
        assertEquals(-1, face.stopReconstruct());
        assertEquals(-1, face.getFaceModel(ByteBuffer.allocate(1), 1, ByteBuffer.allocate(1), 1));
        assertEquals(List.of(), codes);
    }

    @Test
    public void listenerIsReplacedAndRemoved() {
        List<Integer> second = new ArrayList<>();
        face.addEventListener((cmdCode, data) -> second.add(cmdCode));
        startWithExposure(0, 0);
        face.startPreview();
        assertEquals(List.of(), codes);
        assertEquals(4, second.size());
        face.addEventListener(null);
        assertEquals(0, face.startPreview());
        assertEquals(4, second.size());
    }
}

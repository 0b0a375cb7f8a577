/*
 * Plays an app's part in a Robolectric test: it registers a listener, then calls init, setConfig,
 * startPreview, startReconstruct, getFaceModel and stopReconstruct in that order, printing each
 * return code. The listener keeps the data of the 3D-model callback in mModel, and getFaceModel's
 * buffers are sized from that data's capacities.
 */
import com.huawei.vrframework.FaceReconstructCallBackData;
import com.huawei.vrframework.XrFaceReconstruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;

/** Does an app's part: drives XrFaceReconstruct through the engine's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class FaceReconstructExample {
    private FaceReconstructCallBackData mModel;

    @Test
    public void run() {
        // Makes Robolectric print android.util.Log output to standard output.
        ShadowLog.stream = System.out;
        XrFaceReconstruct face = new XrFaceReconstruct();
        face.addEventListener((cmdCode, data) -> {
            System.out.println("event 0x" + Integer.toHexString(cmdCode) + " state 0x" + Integer.toHexString(data.mProcessState));
            if (cmdCode == XrFaceReconstruct.CMD_3D_MODEL_DATA) mModel = data;
        });
        System.out.println("init: " + face.init());
        System.out.println("setConfig: " + face.setConfig(0, 20, 4, 0, 0, 0, 30));
        System.out.println("startPreview: " + face.startPreview());
        System.out.println("startReconstruct: " + face.startReconstruct());
        // Needs the CMD_3D_MODEL_DATA callback to have arrived before startReconstruct returned;
        // otherwise mModel is still null here and this line throws NullPointerException.
        int modelLength = mModel.m3DModelData.capacity();
        int texLength = mModel.mTexData.capacity();
        // The buffers are exactly as large as the model and texture, since a length smaller than
        // either capacity makes getFaceModel return -1.
        System.out.println("getFaceModel: " + face.getFaceModel(ByteBuffer.allocateDirect(modelLength), modelLength,
                ByteBuffer.allocateDirect(texLength), texLength));
        System.out.println("stopReconstruct: " + face.stopReconstruct());
    }
}

/*
 * Package-private lifecycle contract: init yields a long handle, and the configure, preview,
 * reconstruct and model calls return int codes.
 */
package com.huawei.vrframework;

import java.nio.ByteBuffer;

interface XrFaceReconstructAPI {
    public long init();
    public int setConfig(int aeType, int manualExp, int manualGain, int mode, int vcselIntensity, int camptureMode, int fps);
    public int startPreview();
    public int startReconstruct();
    public int stopReconstruct();
    public int getFaceModel(ByteBuffer modelData, int modelDatalength, ByteBuffer texData, int texDatalength);
}

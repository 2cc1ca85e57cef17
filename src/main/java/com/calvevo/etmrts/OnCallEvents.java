/*
 * Declares callbacks for hang-up, camera switch and capture format changes.
 */
package com.calvevo.etmrts;

public interface OnCallEvents {
    void onCallHangUp();

    void onCameraSwitch();

    void onCaptureFormatChange(int width, int height, int framerate);

}

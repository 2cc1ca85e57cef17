// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

/** Stand-in for org.webrtc.Camera1Enumerator: the device has a front and a back camera. */
public class Camera1Enumerator {
    private static final String[] NAMES = {"Camera 1, Facing front", "Camera 0, Facing back"};

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        return NAMES.clone();
    }

    public boolean isFrontFacing(String deviceName) {
        return NAMES[0].equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler);
    }

    /** The stand-in camera: remembers whether it captures. */
    static class Camera1Capturer implements CameraVideoCapturer {
        boolean capturing;

        Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler) {
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            capturing = true;
        }

        @Override
        public void stopCapture() {
            capturing = false;
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        }

        @Override
        public void dispose() {
            capturing = false;
        }
    }
}

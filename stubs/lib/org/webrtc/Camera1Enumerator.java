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

    /** The stand-in camera: remembers whether it captures and in which format. */
    static class Camera1Capturer implements CameraVideoCapturer {
        String deviceName;
        boolean capturing;
        int width;
        int height;
        int framerate;

        Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            changeCaptureFormat(width, height, framerate);
            capturing = true;
        }

        @Override
        public void stopCapture() {
            capturing = false;
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            deviceName = NAMES[0].equals(deviceName) ? NAMES[1] : NAMES[0];
        }

        @Override
        public void dispose() {
            capturing = false;
        }
    }
}

// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

/** Stand-in for org.webrtc.CameraVideoCapturer. */
public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}

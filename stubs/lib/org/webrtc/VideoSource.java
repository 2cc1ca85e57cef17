// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

/** Stand-in for org.webrtc.VideoSource: frames come from its capturer (null for a remote track). */
public class VideoSource extends MediaSource {
    final VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    boolean isLive() {
        return !disposed && (capturer == null || !(capturer instanceof Camera1Enumerator.Camera1Capturer)
                || ((Camera1Enumerator.Camera1Capturer) capturer).capturing);
    }
}

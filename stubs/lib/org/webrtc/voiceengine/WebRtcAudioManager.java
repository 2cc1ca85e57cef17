// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc.voiceengine;

/** Stand-in for org.webrtc.voiceengine.WebRtcAudioManager: the OpenSL ES choice. */
public class WebRtcAudioManager {
    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }
}

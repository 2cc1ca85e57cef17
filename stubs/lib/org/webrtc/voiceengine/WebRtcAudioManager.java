// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc.voiceengine;

/** Stand-in for org.webrtc.voiceengine.WebRtcAudioManager: the OpenSL ES choice. */
public class WebRtcAudioManager {
    private static boolean blacklistDeviceForOpenSLESUsage;

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }

    public static synchronized boolean isOpenSLESBlacklisted() {
        return blacklistDeviceForOpenSLESUsage;
    }
}

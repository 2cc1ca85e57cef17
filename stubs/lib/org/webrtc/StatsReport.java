// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

/** Stand-in for org.webrtc.StatsReport: the app reads none of its values. */
public class StatsReport {
}

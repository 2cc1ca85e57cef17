// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

/** Stand-in for org.webrtc.EglBase: a shared rendering context handle with no real EGL behind it. */
public class EglBase {
    public interface Context {
    }

    private Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}

// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for org.webrtc.VideoTrack: a renderer added while the source runs gets a frame. */
public class VideoTrack extends MediaStreamTrack {
    final VideoSource source;
    final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
        if (enabled() && source.isLive()) {
            renderer.callbacks.renderFrame(new VideoRenderer.I420Frame());
        }
    }

    @Override
    public void dispose() {
        for (VideoRenderer renderer : renderers) {
            renderer.dispose();
        }
        renderers.clear();
    }
}

// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Stand-in for org.webrtc.SurfaceViewRenderer: a SurfaceView that counts the frames it is given. */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private EglBase.Context sharedContext;
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private int framesRendered;
    private int frameWidth;
    private int frameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
        framesRendered = 0;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public int getFramesRendered() {
        return framesRendered;
    }

    public void release() {
        sharedContext = null;
        rendererEvents = null;
    }

    @Override
    public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
        if (sharedContext != null) {
            if (rendererEvents != null && framesRendered == 0) {
                rendererEvents.onFirstFrameRendered();
            }
            if (rendererEvents != null && (frame.width != frameWidth || frame.height != frameHeight)) {
                rendererEvents.onFrameResolutionChanged(frame.width, frame.height, frame.rotationDegree);
            }
            frameWidth = frame.width;
            frameHeight = frame.height;
            framesRendered++;
        }
        VideoRenderer.renderFrameDone(frame);
    }
}

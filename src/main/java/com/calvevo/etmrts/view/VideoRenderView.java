/*
 * A SurfaceViewRenderer subclass with only the two standard view constructors, so it can be
 * created in code or inflated from XML layouts.
 */
package com.calvevo.etmrts.view;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

public class VideoRenderView extends SurfaceViewRenderer{
    public VideoRenderView(Context context) {
        super(context);
    }

    public VideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

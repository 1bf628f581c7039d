package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import unnamed.GlInfoRenderer;

/**
 * A GL surface whose renderer reads the GPU's renderer and vendor names once the surface exists.
 */
public class PowerCleanGLSurfaceView extends GLSurfaceView {

    public PowerCleanGLSurfaceView(Context context) {
        this(context, null);
    }

    public PowerCleanGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new GlInfoRenderer());
    }
}

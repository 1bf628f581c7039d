package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import de.greenrobot.event.EventBus;

/**
 * Once the GL surface exists, reads the GPU renderer and vendor strings and posts them as a
 * GpuInfo to EventBus.getDefault(). It never draws.
 */
public class GlInfoRenderer implements GLSurfaceView.Renderer {
    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GpuInfo result = new GpuInfo();
        result.setRenderer(gl.glGetString(GL10.GL_RENDERER));
        result.setVendor(gl.glGetString(GL10.GL_VENDOR));

        EventBus.getDefault().post(result);
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override public void onDrawFrame(GL10 gl) {
    }
}

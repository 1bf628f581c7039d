package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D between two angles around the axis through (centerX, centerY): around the
 * X axis for direction 0, around the Y axis otherwise. SCALE_DOWN shrinks the view towards
 * scaleFactor as it turns, SCALE_UP grows it from scaleFactor to full size.
 */
public class Rotate3dAnimation extends Animation {

    public enum ScaleMode {
        SCALE_UP, SCALE_DOWN
    }

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float scaleFactor;
    private final ScaleMode scaleMode;
    private int direction = 1;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float scaleFactor,
                             ScaleMode scaleMode) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleFactor = scaleFactor;
        this.scaleMode = scaleMode;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        if (direction == 0) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        float scale = scaleMode == ScaleMode.SCALE_DOWN
                ? 1 - (1 - scaleFactor) * interpolatedTime
                : scaleFactor + (1 - scaleFactor) * interpolatedTime;
        matrix.preScale(scale, scale, centerX, centerY);
    }
}

package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotationTracker implements SensorEventListener {
    private float[] gravityValues = new float[3];
    private float[] geomagneticValues = new float[3];
    private float azimuthDegrees = 0f;
    private float lastAzimuth = 0f;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    public ImageView compassImage = null;
    private boolean sensorsAvailable = true;

    public RotationTracker(Context context) {
        try {
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            DeviceInfo devInfo = new DeviceInfo(context);
            boolean accPresent = devInfo.isSensorPresent(Sensor.TYPE_ACCELEROMETER);
            boolean magPresent = devInfo.isSensorPresent(Sensor.TYPE_MAGNETIC_FIELD);

            if (!accPresent || !magPresent) {
                sensorsAvailable = false;
            }
        } catch (Exception ex) {
            sensorsAvailable = false;
        }
    }

    private void rotateCompassImage() {
        if (compassImage != null) {
            Animation an = new RotateAnimation(-lastAzimuth, -azimuthDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            lastAzimuth = azimuthDegrees;
            an.setDuration(500L);
            an.setRepeatCount(0);
            an.setFillAfter(true);
            compassImage.startAnimation(an);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            final float alpha = 0.97f;
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravityValues[0] = alpha * gravityValues[0] + (1 - alpha)
                        * event.values[0];
                gravityValues[1] = alpha * gravityValues[1] + (1 - alpha)
                        * event.values[1];
                gravityValues[2] = alpha * gravityValues[2] + (1 - alpha)
                        * event.values[2];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagneticValues[0] = alpha * geomagneticValues[0]
                        + (1 - alpha) * event.values[0];
                geomagneticValues[1] = alpha * geomagneticValues[1]
                        + (1 - alpha) * event.values[1];
                geomagneticValues[2] = alpha * geomagneticValues[2]
                        + (1 - alpha) * event.values[2];
            }

            float[] rotationMatrix = new float[9];
            float[] inclinationMatrix = new float[9];
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                    gravityValues, geomagneticValues)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                // azimuth in degrees
                azimuthDegrees = (float) Math.toDegrees(orientation[0]);

                // cycle back azimuth degrees
                azimuthDegrees = (azimuthDegrees + 360) % 360;

                rotateCompassImage();
            }
        }
    }

    public void start() {
        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean workable() {
        if (sensorsAvailable)
            return true;
        else
            return false;
    }
}

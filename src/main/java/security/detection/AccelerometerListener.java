package security.detection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import security.rootcheck.ErrorCallback;

/**
 * Emulator check by the accelerometer: a real sensor never gives the same reading twice in a row
 * for long, an emulated one does. After SAMPLE_COUNT readings it reports EMULATOR_FOUND when all
 * were identical, else EMULATOR_NONE, to DeviceState.sensorCallback, and stops listening.
 */
public final class AccelerometerListener implements SensorEventListener {
    private static final int SAMPLE_COUNT = 20;

    private float[] firstValues;
    private boolean varied;
    private int samples;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (samples >= SAMPLE_COUNT) {
            return;
        }
        float[] values = event.values;
        if (firstValues == null) {
            firstValues = values.clone();
        } else if (!varied) {
            for (int i = 0; i < Math.min(3, values.length); i++) {
                if (values[i] != firstValues[i]) {
                    varied = true;
                    break;
                }
            }
        }
        samples++;
        if (samples < SAMPLE_COUNT) {
            return;
        }
        if (DeviceState.sensorManager != null) {
            DeviceState.sensorManager.unregisterListener(this);
        }
        ErrorCallback callback = DeviceState.sensorCallback;
        if (callback != null) {
            if (varied) {
                callback.onError(DeviceState.EMULATOR_NONE, "accelerometer readings vary");
            } else {
                callback.onError(DeviceState.EMULATOR_FOUND, "accelerometer readings never change");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

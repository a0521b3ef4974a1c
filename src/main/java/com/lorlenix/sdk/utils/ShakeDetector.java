/*
 * Turns accelerometer readings into shake callbacks. setOnShakeListener stores the listener and
 * re-registers this object with the sensor service, so listening follows the listener.
 * onSensorChanged compares the acceleration magnitude, in units of g, against the threshold and
 * rate-limits callbacks through lastShake.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device: an acceleration beyond 2.5 g, at most once a second. Listening
 * starts when a listener is set and stops when it is set to null.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_GRAVITY = 2.5F;
    private static final long MIN_INTERVAL_MS = 1000;
    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Time of the last reported shake; starting at 0 lets the first strong reading fire at once.
     */
    private long lastShake;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
        if (sensorManager == null) {
            return;
        }
        // Unregistering first means repeated calls never register twice; a null listener or a
        // device without an accelerometer leaves it unregistered.
        sensorManager.unregisterListener(this);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (listener != null && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // Example: readings of (9.8, 19.6, 9.8) m/s² give about (1, 2, 1) g, a magnitude of √6 ≈
        // 2.45, which is below 2.5, so no shake. At rest the magnitude is about 1 because gravity
        // is included.
        if (listener != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_GRAVITY && now - lastShake > MIN_INTERVAL_MS) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

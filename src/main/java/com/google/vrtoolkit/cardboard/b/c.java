package com.google.vrtoolkit.cardboard.b;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * The listener that b registers with the sensor manager: it passes each event on to every
 * listener registered with b, holding the list's lock.
 */
final class c implements SensorEventListener {
    private final b a;

    c(b looper) {
        a = looper;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        synchronized (a.f) {
            for (Object listener : a.f) {
                ((SensorEventListener) listener).onSensorChanged(event);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        synchronized (a.f) {
            for (Object listener : a.f) {
                ((SensorEventListener) listener).onAccuracyChanged(sensor, accuracy);
            }
        }
    }
}

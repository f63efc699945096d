package com.google.vrtoolkit.cardboard.b;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

/**
 * The "sensor" thread of b: once its looper is ready it registers b's listener for the
 * accelerometer and the gyroscope (the uncalibrated one where b offers it), so that the events
 * arrive on this thread.
 */
final class d extends HandlerThread {
    private final b a;

    d(b looper, String name) {
        super(name);
        a = looper;
    }

    @Override
    protected final void onLooperPrepared() {
        Handler handler = new Handler(Looper.myLooper());
        Sensor accelerometer = a.c.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        a.c.registerListener(a.e, accelerometer, SensorManager.SENSOR_DELAY_FASTEST, handler);
        Sensor gyroscope = b.access$5900(a);
        if (gyroscope == null) {
            Log.i(b.a, "no uncalibrated gyroscope, using the gyroscope");
            gyroscope = a.c.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        a.c.registerListener(a.e, gyroscope, SensorManager.SENSOR_DELAY_FASTEST, handler);
    }
}

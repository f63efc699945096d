/*
 * Sensor source with a start/stop lifecycle. Starting creates listener c and a d HandlerThread
 * named "sensor", and keeps that thread's Looper. Stopping unregisters the listener from the
 * SensorManager and quits the looper. Flag b guards both, so a repeated start or stop does
 * nothing. Client listeners sit in list f, and add and remove lock on it.
 */
package com.google.vrtoolkit.cardboard.b;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

public class b implements f {
    static final String a;
    private boolean b;
    private Looper d;
    SensorEventListener e;
    final ArrayList f = new ArrayList();
    SensorManager c;

    // The uncalibrated gyroscope is not used on HTC devices.
    static Sensor access$5900(b owner) {
        return Build.MANUFACTURER.equals("HTC") ? null : owner.c.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
    }

    public b(SensorManager sensorManager) {
        this.c = sensorManager;
    }

    static {
        a = b.class.getSimpleName();
    }

    @Override
    public final void a() {
        if (!this.b) {
            this.e = new c(this);
            HandlerThread thread = new d(this, "sensor");
            thread.start();
            // HandlerThread.getLooper blocks until the thread has started and created its Looper,
            // so start() must come first.
            this.d = thread.getLooper();
            this.b = true;
        }
    }

    @Override
    public final void b() {
        if (this.b) {
            this.c.unregisterListener(this.e);
            this.e = null;
            // Quitting the looper lets the sensor thread end; the fields are cleared so the next
            // a() builds a fresh listener and thread.
            this.d.quit();
            this.d = null;
            this.b = false;
        }
    }

    @Override
    public final void a(SensorEventListener listener) {
        synchronized (this.f) {
            this.f.add(listener);
        }
    }

    @Override
    public final void b(SensorEventListener listener) {
        synchronized (this.f) {
            this.f.remove(listener);
        }
    }
}

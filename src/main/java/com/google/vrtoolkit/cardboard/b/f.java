package com.google.vrtoolkit.cardboard.b;

import android.hardware.SensorEventListener;

/**
 * A source of sensor events: a() starts it, b() stops it, and listeners are added with
 * a(listener) and removed with b(listener).
 */
public interface f {
    void a();

    void b();

    void a(SensorEventListener listener);

    void b(SensorEventListener listener);
}

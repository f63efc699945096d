/*
 * Registers an accelerometer and an uncalibrated gyroscope with Robolectric's shadow sensor
 * manager, then checks the looper's calls by their effects. However often a() is called, there is
 * one thread named "sensor", and its listener e gets registered for both sensors. Events sent
 * through the shadow reach a listener added with a(listener) until b(listener) removes it, and
 * after b() no listeners or sensor thread remain.
 */
package com.google.vrtoolkit.cardboard.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brimevo.light.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled VR toolkit's sensor looper: a "sensor" thread that passes the sensor manager's
 * events on to the listeners registered with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorLooperTest extends AppTestCase {

    /**
     * Counts live threads by name, so a leftover sensor thread would be seen.
     */
    private static long sensorThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("sensor")).count();
    }

    @Test
    public void passesSensorEventsToRegisteredListenersWhileStarted() throws Exception {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        // Both sensors exist before the looper is made.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        shadow.addSensor(accelerometer);
        shadow.addSensor(gyroscope);
        final List<SensorEvent> received = new ArrayList<>();
        SensorEventListener listener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                received.add(event);
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        b looper = new b(manager);
        looper.a();
        // Called twice to show that a second call starts no second thread.
        looper.a();
        assertEquals(1, sensorThreads());
        // Registration happens on the sensor thread, so the test waits until it appears.
        waitFor(() -> shadow.hasListener(looper.e, gyroscope));
        assertTrue(shadow.hasListener(looper.e, accelerometer));

        looper.a(listener);
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build();
        // Sent to every listener registered with the shadow; the added listener gets the very same
        // event object.
        shadow.sendSensorEventToListeners(event);
        assertEquals(1, received.size());
        assertEquals(event, received.get(0));

        looper.b(listener);
        // After removal the same event no longer reaches the listener.
        shadow.sendSensorEventToListeners(event);
        assertEquals(1, received.size());

        looper.b();
        assertTrue(shadow.getListeners().isEmpty());
        waitFor(() -> sensorThreads() == 0);
        // The test listener was never registered with the manager itself, only passed through the
        // looper.
        assertFalse(shadow.hasListener(listener));
    }
}

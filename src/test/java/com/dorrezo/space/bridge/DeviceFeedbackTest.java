package com.dorrezo.space.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.dorrezo.space.code.ShakeDetector;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class DeviceFeedbackTest {

    /**
     * Gravity stays on z; only the x sample changes between events.
     */
    private static SensorEvent acceleration(Sensor sensor, float x) {
        return SensorEventBuilder.newBuilder(sensor, new float[]{x, 0f, 9.8f}).build();
    }

    @Test
    public void pageVibratesAndHearsShakes() throws Exception {
        Host host = TestHosts.initialized();
        // Calls that succeed answer with code 0 and an empty string as data.
        String ok = "cb({\"code\":0,\"data\":\"\"})";

        Vibrator vibrator = host.app.getSystemService(Vibrator.class);
        assertEquals(ok, TestHosts.call(host, "1002", "vibrate", "{\"dur\":[100,50,200],\"repeat\":-1}"));
        assertArrayEquals(new long[]{100, 50, 200}, shadowOf(vibrator).getPattern());
        assertEquals(ok, TestHosts.call(host, "1002", "cancelVibrate", null));
        assertTrue(shadowOf(vibrator).isCancelled());
        // Without dur the call fails with code -1, and the earlier pattern stays.
        assertEquals("cb({\"code\":-1})", TestHosts.call(host, "1002", "vibrate", "{\"repeat\":-1}"));
        // With VIBRATE denied, the call leaves the vibrator untouched: the pattern is still the
        // first one.
        shadowOf(host.app).denyPermissions(Manifest.permission.VIBRATE);
        TestHosts.call(host, "1002", "vibrate", "{\"dur\":[300],\"repeat\":-1}");
        assertArrayEquals(new long[]{100, 50, 200}, shadowOf(vibrator).getPattern());

        SensorManager sensors = host.app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        assertEquals(ok, TestHosts.call(host, "1002", "registerShakeListener", "{\"sensor\":15,\"interval\":500}"));
        // The listener is the ShakeDetector singleton, so registering twice cannot add a second
        // one.
        assertTrue(shadowOf(sensors).hasListener(ShakeDetector.InstanceHolder.INSTANCE));
        shadowOf(sensors).sendSensorEventToListeners(acceleration(accelerometer, 14f));
        // One strong sample alone is no shake: the last JavaScript is still the register answer.
        assertEquals(ok, TestHosts.lastJs(host, "1002"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A swing from 14 to -16 a second later counts as a shake and is sent to the page.
        shadowOf(sensors).sendSensorEventToListeners(acceleration(accelerometer, -16f));
        host.settle();
        assertEquals("sdk.onMessage({ type: \"wv.shake\"})", TestHosts.lastJs(host, "1002"));
        // A calm sample a second later does not hide the shake right after it.
        assertEquals(ok, TestHosts.call(host, "1002", "cancelVibrate", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(sensors).sendSensorEventToListeners(acceleration(accelerometer, 0f));
        shadowOf(sensors).sendSensorEventToListeners(acceleration(accelerometer, 16f));
        host.settle();
        assertEquals("sdk.onMessage({ type: \"wv.shake\"})", TestHosts.lastJs(host, "1002"));

        assertEquals(ok, TestHosts.call(host, "1002", "unregisterShakeListener", null));
        // Unregistering removes the singleton, leaving no listener behind.
        assertFalse(shadowOf(sensors).hasListener(ShakeDetector.InstanceHolder.INSTANCE));
    }
}

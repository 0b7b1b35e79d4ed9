/*
 * Turns accelerometer readings into shake events and passes them to listeners keyed by web
 * controller. A reading counts as a shake when any axis exceeds shakeThreshold in magnitude, and
 * shakes closer together than minIntervalMs are dropped. Each accepted shake calls onShake on
 * every listener. unregister removes a controller's listener and, once none remain, detaches from
 * the sensor manager and clears isRegistered.
 */
package com.dorrezo.space.code;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.web.BaseWebController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShakeDetector implements SensorEventListener {
    public static final String logTag = "\u02bb\u02bc\u02be\u02bf\u02c8";
    
    /**
     * Compared against each axis on its own, in m/s²: a reading of (2, 14, 9) is a shake since 14
     * > 13, while gravity alone (about 9.8) is not.
     */
    public int shakeThreshold = 13;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * Elapsed realtime of the last accepted shake; it starts at 0, so the first shake is accepted
     * once uptime exceeds minIntervalMs.
     */
    public long lastSampleTime;
    public int minIntervalMs = 1000;


    /**
     * A concurrent map lets listeners be removed while onSensorChanged iterates over the values.
     */
    public final Map<BaseWebController, ShakeListener> listeners = new ConcurrentHashMap<>();
    public boolean isRegistered = false;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // Events from any other sensor type are ignored.
            if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float ax = sensorEvent.values[0];
            float ay = sensorEvent.values[1];
            float az = sensorEvent.values[2];
            if (Math.abs(ax) > shakeThreshold
                    || Math.abs(ay) > shakeThreshold
                    || Math.abs(az) > shakeThreshold) {
                // Shakes are reported at most once per minIntervalMs (1000 ms); a shake inside
                // that time does not update lastSampleTime.
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastSampleTime < minIntervalMs) {
                    return;
                }
                lastSampleTime = currentTime;
                for (ShakeListener listener : listeners.values()) {
                    listener.onShake();
                }
            }
        } catch (Exception e) {
            // Exceptions from the sensor values or from a listener are logged and do not leave the
            // sensor callback.
            DevLog.logE(logTag + " onSensorChanged exception: " + e.getMessage());
        }
    }

    public void unregister(BaseWebController listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
        // 如果所有的webController都释放了，则注销事件监听；
        if (listeners.isEmpty()) {
            // The sensor fields may be null if nothing was registered; in that case only the flag
            // is reset.
            if (this.sensorManager != null && this.accelerometer != null) {
                try {
                    sensorManager.unregisterListener(this, accelerometer);
                } catch (Exception e) {
                    DevLog.logE(logTag + " unregister exception: " + e.getMessage());
                }
            }
            isRegistered = false;
        }
    }

    public static final class InstanceHolder {
        public static final ShakeDetector INSTANCE = new ShakeDetector();
    }

    public interface ShakeListener {
        void onShake();
    }

}

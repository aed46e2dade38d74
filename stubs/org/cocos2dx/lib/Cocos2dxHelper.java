// Stand-in for the game engine's helper: the engine's key-value store is the app's default
// SharedPreferences, the writable path is the app's files folder, and the accelerometer's readings
// go to no native engine.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class Cocos2dxHelper {
    private static final SensorEventListener sAccelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.v("Cocos2dxHelper", "accelerometer " + event.values[0] + " " + event.values[1] + " " + event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void enableAccelerometer() {
        SensorManager sensorManager = (SensorManager) Cocos2dxActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(sAccelerometerListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Engine keys are stored in the app's default SharedPreferences in this stub, unlike
     * cocos2d-x, which keeps them in its own private preferences file named Cocos2dxPrefsFile.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Cocos2dxActivity.getContext());
    }

    public static void setStringForKey(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void setBoolForKey(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }
}

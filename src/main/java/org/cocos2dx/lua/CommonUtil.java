/*
 * Reads device identifiers and the screen size from Android system services and returns them as
 * strings. Each method is static, needs only a Context and shares no state with the others.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 读取设备信息
 */
public class CommonUtil {
    public static String getDeviceID(Context context) {
        // In the LuaHelper test, the ANDROID_ID value put here comes back to Lua as both deviceId
        // and pushToken.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 没有 READ_PHONE_STATE 权限时返回 "0"
     */
    public static String getIMEI(Context context) {
        // Checked first because TelephonyManager.getDeviceId throws a SecurityException without
        // this permission.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "0";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getMacID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * 屏幕分辨率，格式为 "宽x高"（像素）
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 pixels wide and 1920 high gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}

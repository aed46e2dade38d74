/*
 * Checks the storage-permission flow that starts LuaHelper, and LuaHelper's device jobs answered
 * to Lua: expansion paths, phone info, the IPv4 check and the app signature. storageGranted brings
 * a test to the point where LuaHelper holds the activity and drains the Lua call this produces.
 * Answers are read from the bridge log as Lua table text, with numbers written as floats and
 * strings single-quoted.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The permission flow and LuaHelper's device jobs, with AppActivity started. */
public class LuaHelperTest extends StartedApp {
    /**
     * Grants storage and runs showPermission so that LuaHelper.appActivity is set, discarding the
     * loadStorangeGet call that follows.
     */
    private void storageGranted() {
        grant(WRITE_EXTERNAL_STORAGE);
        SDKHelper.showPermission();
        lua();
    }

    @Test
    public void grantedStorageTellsLuaAndInitialisesLuaHelper() {
        // Without the permission, this channel neither requests it, tells Lua, nor records
        // permissionchecked.
        SDKHelper.showPermission();
        assertTrue(lua().isEmpty());
        assertNull(LuaHelper.appActivity);
        assertFalse(engine().contains("permissionchecked"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        grant(WRITE_EXTERNAL_STORAGE);
        SDKHelper.showPermission();
        assertStorageChecked();
    }

    @Test
    public void agreeingAsksForStorageAndOnlyAFullGrantIsStored() {
        // Agreeing is what triggers the storage request with code 1.
        SDKHelper.callAgreePermission("");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Removed first because start-up already stored agree; a denial must leave the key absent,
        // and a grant writes agree.
        engine().edit().remove("storagePermission").commit();
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertFalse(engine().contains("storagePermission"));
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals("agree", engine().getString("storagePermission", null));
    }

    @Test
    public void expansionPathsPointAtTheObbFolder() {
        storageGranted();
        // The answer carries versionCode 1 and paths in the shared obb folder, named
        // main.1.<package>.obb and patch.1.<package>.obb.
        LuaHelper.getExpansionPath("{}", 71);
        String obb = Environment.getExternalStorageDirectory() + "/Android/obb/com.hy.zzxyzkb7.quick/";
        String answer = lua().get(0);
        assertTrue(answer, answer.startsWith("call 71 {") && answer.contains("versionCode='1',"));
        assertTrue(answer, answer.contains("main='" + obb + "main.1.com.hy.zzxyzkb7.quick.obb',"));
        assertTrue(answer, answer.contains("patch='" + obb + "patch.1.com.hy.zzxyzkb7.quick.obb',"));

        // Malformed JSON such as "{" produces no answer.
        LuaHelper.getExpansionPath("{", 72);
        assertTrue(lua().isEmpty());
    }

    @Test
    public void phoneInfoReadsTheDevice() throws Exception {
        storageGranted();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setLine1Number("5550100");
        shadowOf(telephony).setDeviceId("350000000000001");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 7}));
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        // Without READ_PHONE_STATE, phoneNumber and imei both come back as "0", while ANDROID_ID
        // fills both deviceId and pushToken.
        LuaHelper.loadPhoneInfo(73);
        String info = lua().get(0);
        assertTrue(info, info.contains("phoneNumber='0',") && info.contains("imei='0',"));
        assertTrue(info, info.contains("deviceId='a1b2c3',") && info.contains("pushToken='a1b2c3',"));
        assertTrue(info, info.contains("mac='02:00:00:00:00:01',") && info.contains("os='Android',"));
        assertTrue(info, info.contains("resolution='" + metrics.widthPixels + "x" + metrics.heightPixels + "',"));
        assertTrue(info, info.contains("osVersion='" + Build.VERSION.RELEASE + "',") && info.contains("model='" + Build.MODEL + "',"));
        // With no network connection reported, ip is the last non-loopback IPv4 address across all
        // host interfaces, or "0" if there is none. This loop repeats that choice to get the
        // expected value.
        String lastIPv4 = "0";
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    lastIPv4 = address.getHostAddress();
                }
            }
        }
        assertTrue(info, info.contains("ip='" + lastIPv4 + "',"));
        assertEquals("a1b2c3", LuaHelper.getDeviceId());

        // With the permission granted and Wi-Fi marked connected, the real number and IMEI are
        // returned, and ip comes from the Wi-Fi info as 10.0.0.7.
        grant(READ_PHONE_STATE);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Mobile is set disconnected so that only the Wi-Fi entry counts as connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LuaHelper.loadPhoneInfo(74);
        info = lua().get(0);
        assertTrue(info, info.contains("phoneNumber='5550100',") && info.contains("imei='350000000000001',"));
        assertTrue(info, info.contains("ip='10.0.0.7',"));

        // With the Wi-Fi entry removed and mobile still disconnected, ip is "0" rather than a host
        // interface address.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        LuaHelper.loadPhoneInfo(75);
        assertTrue(lua().get(0).contains("ip='0',"));
    }

    @Test
    public void onlyPlainDottedQuadsAreIPv4() throws Exception {
        // The check is private and reached by reflection, so renaming it breaks this test.
        Method isIPv4 = LuaHelper.class.getDeclaredMethod("isIPv4Address", String.class);
        isIPv4.setAccessible(true);
        // Accepted: four dot-separated decimal parts from 0 to 255, including the all-zero and
        // all-255 edges.
        for (String ip : new String[]{"192.168.1.10", "0.0.0.0", "255.255.255.255", "10.0.0.1"}) {
            assertTrue(ip, (Boolean) isIPv4.invoke(null, ip));
        }
        // Rejected: empty input, a name, a trailing dot, three or five parts, a part over 255, a
        // leading zero, an empty part, a letter, a four-digit part, and IPv6 forms including the
        // IPv4-mapped one.
        for (String ip : new String[]{"", "localhost", "1.2.3.4.", "1.2.3", "1.2.3.4.5", "256.1.1.1", "01.2.3.4",
                "1..3.4", "1.2.3.a", "1234.1.1.1", "fe80::1", "::ffff:1.2.3.4"}) {
            assertFalse(ip, (Boolean) isIPv4.invoke(null, ip));
        }
    }

    @Test
    public void sandglassGivesTheAppsOwnSignatureWithoutLoggingIt() throws Exception {
        storageGranted();
        // A real certificate from the test resources becomes the app's only signature.
        byte[] cert = getClass().getResourceAsStream("/app-cert.der").readAllBytes();
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        app.signatures = new Signature[]{new Signature(cert)};
        String chars = app.signatures[0].toCharsString();

        LuaHelper.getSandglass("{}", 76);
        // Idled before reading the log so that any work posted to the main thread has already
        // logged.
        shadowOf(Looper.getMainLooper()).idle();
        // The signature text must never appear in the SDKHelper log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKHelper")) {
            assertFalse(item.msg.contains(chars));
        }
        // The answer is exactly the signature's hex string from toCharsString, in a Lua table with
        // a single field.
        assertEquals("call 76 {signature='" + chars + "',}", lua().get(0));

        // Run for the app's own package and for an unknown one, only to show that neither call
        // throws.
        LuaHelper.CheckSignature(activity.getPackageName());
        LuaHelper.CheckSignature("no.such.app");
    }
}

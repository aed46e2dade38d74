/*
 * Static helpers that gather device, network, expansion-file and package-signature data on the
 * Android side and hand it to Lua as Lua table source text built with LuaTable. init must run
 * first: it stores the activity that nearly every other method dereferences and creates the shared
 * deviceInfo table. Work that touches the UI is posted to the UI thread. Results meant for Lua go
 * through callLuaFunctionWithString or its two siblings, which post onto the GL thread where the
 * Lua bridge is called. A shared noLog flag lets one caller keep the next delivered payload out of
 * the log.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaHelper {
    /**
     * Request code passed to requestPermissions in checkPermission; the activity's
     * permission-result callback receives it back to tell this request apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    /**
     * Set by init and null until then; only loadPhoneInfo tests it, so the other methods throw
     * NullPointerException if called before init.
     */
    protected static Cocos2dxActivity appActivity = null;
    /**
     * Created once in init and filled by loadPhoneInfo; repeated loadPhoneInfo calls overwrite the
     * same keys in this one table rather than starting a fresh one.
     */
    private static LuaTable deviceInfo = null;
    /**
     * One-shot switch: when true, the next log call prints nothing and resets it, so exactly one
     * payload is skipped.
     */
    private static boolean noLog = false;

    //扩展文件版本号。
    protected static String EXPANSION_VERSION_CODE = "1";
    /**
     * With '/' as separator this is "/Android/obb/"; getSaveFilePath appends the package name
     * after it.
     */
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb"
            + File.separator;

    /**
     * Must run before the other helpers, because they read appActivity and deviceInfo without
     * creating them.
     */
    public static void init(Cocos2dxActivity activity) {
        appActivity = activity; 
        deviceInfo = new LuaTable();
    }

    /**
     * Produces "<main|patch>.<versionCode>.<package>.obb", e.g. main=true and versionCode "1" give
     * "main.1.<package>.obb".
     */
    public static String getExpansionAPKFileName(boolean main, String versionCode) {
        return (main ? "main." : "patch.") + versionCode + "." + appActivity.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(String fileName){
        return getSaveFilePath() + File.separator + fileName;
    }

    /**
     * E.g. an external storage root of /storage/emulated/0 yields
     * /storage/emulated/0/Android/obb/<package>.
     */
    public static String getSaveFilePath(){
        File root = Environment.getExternalStorageDirectory();
        return root.toString() + EXP_PATH + appActivity.getPackageName();
    }

    /**
     * params is parsed only to check that it is valid JSON; its content is never read. On a
     * JSONException the trace is printed and no callback is delivered to funcId.
     */
    public static void getExpansionPath(final String params, final int funcId){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new JSONObject(params);
                    LuaTable data = new LuaTable();
                    // Lua receives versionCode plus the full main and patch file paths, all as
                    // strings, e.g. versionCode='1'.
                    data.add("versionCode", EXPANSION_VERSION_CODE);
                    data.add("main", generateSaveFileName(getExpansionAPKFileName(true, EXPANSION_VERSION_CODE)));
                    data.add("patch", generateSaveFileName(getExpansionAPKFileName(false, EXPANSION_VERSION_CODE)));
                    callLuaFunctionWithString(data.toString(), funcId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delegates to CommonUtil with the stored activity; this runs on the caller's thread.
     */
    public static String getDeviceId() {
        return CommonUtil.getDeviceID(appActivity);
    }

    /**
     * Fills deviceInfo with phone, device and network details and sends its Lua text to
     * functionId, which is released after that one call.
     */
    public static void loadPhoneInfo(final int functionId) {
        if (appActivity != null) {
            // 权限检测
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager tm = (TelephonyManager) appActivity.getSystemService(Context.TELEPHONY_SERVICE);
                // Because the three tests are joined with &&, the phone number is read as soon as
                // any one of the permissions is granted; "0" is stored only when all three are
                // denied.
                if ( appActivity.checkSelfPermission( Manifest.permission.READ_SMS ) != PackageManager.PERMISSION_GRANTED
                        && appActivity.checkSelfPermission( Manifest.permission.READ_PHONE_NUMBERS ) != PackageManager.PERMISSION_GRANTED
                        && appActivity.checkSelfPermission( Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
                    deviceInfo.add("phoneNumber", "0");
                } else {
                    String number = tm.getLine1Number();
                    // A null or empty line number is replaced with "0", so Lua always gets some
                    // value for phoneNumber.
                    if (number == null || number.isEmpty()) {
                        deviceInfo.add("phoneNumber", "0");
                    } else {
                        deviceInfo.add("phoneNumber", tm.getLine1Number());
                    }
                }
            } else {
                // Below API 23 (M) the number is never read and phoneNumber is always "0".
                deviceInfo.add("phoneNumber", "0");
            }
            deviceInfo.add("imei", CommonUtil.getIMEI(appActivity));
            deviceInfo.add("deviceId", CommonUtil.getDeviceID(appActivity));
            // pushToken holds the same value as deviceId.
            deviceInfo.add("pushToken", CommonUtil.getDeviceID(appActivity));
            deviceInfo.add("mac", CommonUtil.getMacID(appActivity));
            deviceInfo.add("resolution", CommonUtil.getResolution(appActivity));
            deviceInfo.add("os", "Android");
            deviceInfo.add("osVersion", Build.VERSION.RELEASE);
            deviceInfo.add("model", Build.MODEL);  
            // "0" when neither a mobile nor a Wi-Fi connection is active; see getLocalIPAddress.
            deviceInfo.add("ip", getLocalIPAddress());
        }

        // Runs outside the null check, so the callback is posted whether or not the fields were
        // refreshed.
        callLuaFunctionWithString(deviceInfo.toString(), functionId);
    }

    /**
     * Posts onto the GL thread, where the Lua bridge is called. The function is released right
     * after the call, so each functionId can receive only one result through this method.
     */
    public static void callLuaFunctionWithString(final String data, final int functionId)
    {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, data);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
                log(data);
            }
        });
    }

    /**
     * Same as callLuaFunctionWithString but leaves the function retained, so Lua can be called
     * again with the same functionId.
     */
    public static void callLuaRetainFunctionWithString(final String data, final int functionId)
    {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, data);
                log(data);
            }
        });
    }

    /**
     * Calls a global Lua function by name; there is no function id to release.
     */
    public static void callLuaGlobalFunctionWithString(final String data, final String functionName)
    {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, data);
                log(data);
            }
        });
    }

    /**
     * Writes to Logcat under the "SDKHelper" tag and skips null messages. When noLog is set, this
     * call only clears the flag.
     */
    protected static void log(String msg)
    {
        if (noLog) {
            noLog = false;
        } else {
            if(msg != null){
                Log.d("SDKHelper", msg);
            }
        }
    }

    /**
     * Matches this process's pid against the running processes and returns that entry's name, or
     * "" when no entry matches.
     */
    private static String getAppProcessName(){
        Context context = Cocos2dxActivity.getContext();
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * 是否是IP4合理的地址
     */
    private static boolean isIPv4Address(String IP) {
        // 检查字符串是否有包含“.”或者“：”，没有的话认为不是IP地址
        if (!IP.contains(".") && !IP.contains(":")) {
            // Anything with neither '.' nor ':' is rejected first.
            return false;
        }
        // 包含“.”，作为IPV4地址处理
        else if (IP.contains(".")) {
            // Needed because String.split drops trailing empty strings: "1.2.3.4." would otherwise
            // split into four parts and pass.
            if (IP.endsWith("."))
                return false;
            // The dot is escaped because split takes a regular expression, where a bare '.'
            // matches any character.
            String[] arr = IP.split("\\.");
            // 如果分割出来的不像是由4部分构成，认为不是IP地址
            if (arr.length != 4) {
                return false;
            } else {
                for (int i = 0; i < 4; ++i) {
                    // 每一部分长度为1或2或3，不是则认为不是IP地址
                    if (arr[i].length() == 0 || arr[i].length() > 3) {
                        return false;
                    }
                    // 每一部分应只包含数字
                    for (int j = 0; j < arr[i].length(); ++j) {
                        if (!(arr[i].charAt(j) >= '0' && arr[i].charAt(j) <= '9')) {
                            return false;
                        }
                    }
                    // Safe to parse here: the checks above leave one to three digits, so the value
                    // is at most 999 and valueOf cannot throw.
                    if (Integer.valueOf(arr[i]) > 255) {
                        return false;
                    }
                    if (arr[i].length() < 2) {
                    } else {// 大于两位，则不能以0开头
                        if (arr[i].startsWith("0")) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        // 只包含“：”，IPV6地址不作解析，视为非IPV4地址
        else {
            return false;
        }
    }

    /**
     * Mobile data wins when both networks are connected. On mobile, every interface is scanned and
     * the last non-loopback IPv4 address found overwrites earlier ones. On Wi-Fi, the address
     * comes from WifiInfo. With neither connected, the result is "0".
     */
    private static String getLocalIPAddress() {
        String ip  = "0";
        ConnectivityManager connectivityManager = (ConnectivityManager) appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //判断是否是移动网
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
            try {
                ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface ni: nilist)
                {
                    ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                    for (InetAddress address: ialist){
                        if (!address.isLoopbackAddress())
                        {
                            String hostAddress = address.getHostAddress();
                            //排除ipv6
                            if(isIPv4Address(hostAddress)){
                                ip=hostAddress;
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                // A SocketException is logged, and whatever ip holds at that point is returned.
                Log.e("localip", ex.toString());
            }
        }//如果不是移动网就判断时候是否是wifi
        else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) appActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            //得到IPv4地址
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIp(ipAddress);
        }
        return ip;
    }

    private static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Finds the installed package whose name equals this process's name and returns its
     * signatures, joined as hex text, under the key "signature". If no package matches, Lua
     * receives "{}". Invalid JSON in jsonParams means no callback.
     */
    public static void getSandglass(final String jsonParams, final int functionId) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new JSONObject(jsonParams);
                    String packName = getAppProcessName();
                    Context context = Cocos2dxActivity.getContext();
                    List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(
                            PackageManager.GET_SIGNATURES);
                    Iterator<PackageInfo> iter = apps.iterator();
                    StringBuilder builder = new StringBuilder();
                    LuaTable table = new LuaTable();
                    while (iter.hasNext()) {
                        PackageInfo info = iter.next();
                        String packageName = info.packageName;

                        if (packageName.equals(packName)) {
                            for (Signature signature : info.signatures) {
                                builder.append(signature.toCharsString());
                            }

                            table.add("signature", builder.toString());

                        }
                    }
                    // Set just before posting so that the signature payload stays out of the log;
                    // log runs later on the GL thread and clears the flag there.
                    noLog = true;
                    callLuaFunctionWithString(table.toString(), functionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 校验指定的包名的签名信息
     *
     * @param packageName
     */

    public static void CheckSignature(String packageName) {
        // Looks up the first signing certificate of packageName and, when one is found, turns it
        // into a public key string held in publickey.
        Context context = Cocos2dxActivity.getContext();
        byte[] signature = getSign(context, packageName);
        String publickey = signature == null ? null : getPublicKey(signature);
    }

    /**
     * Returns the bytes of the first signature of the named installed package, or null when no
     * installed package has that name.
     */
    private static byte[] getSign(Context context, String packageName) {
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        StringBuilder builder = new StringBuilder();
        while(iter.hasNext()) {
            PackageInfo info = iter.next();
            String thisName = info.packageName;
            if(thisName.equals(packageName))
            {
                for (Signature signature: info.signatures) {
                    builder.append(signature.toCharsString());
                }
                // Only the first signature is returned, even when the package has several.
                return info.signatures[0].toByteArray();
            }
        }
        return null;
    }

    /**
     * Parses the bytes as an X.509 certificate and returns its public key's toString text, whose
     * format depends on the provider. Returns null when parsing fails.
     */
    private static String getPublicKey(byte[] signature){
        CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            return cert.getPublicKey().toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;

    }

    private static void checkPermission() {
        Log.i("SDKHelper", "checkPermission " + Build.VERSION.SDK_INT);
        // On API 23 and later, when the permission tested here is not granted and the system gives
        // no reason to show a rationale, READ_PHONE_STATE is requested with code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Cocos2dxActivity.getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (!appActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                appActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        }
    }
}

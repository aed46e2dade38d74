/*
 * Bridges the Lua game layer to Android. Lua passes JSON strings and integer function ids, and
 * results go back as LuaTable strings that are posted to the GL thread through
 * Cocos2dxLuaJavaBridge. The Lua callback helpers and the permission methods use the static
 * appActivity, which onCreate sets, so onCreate must run before them. addSDKNotifiers keeps the
 * callback ids for login, logout, pay and init in static fields. One-shot callbacks are released
 * after their call, while retained ones stay alive for progress updates. The class also copies
 * screenshots into the public Pictures directory, reports the app version code, and runs a
 * storage-permission check that ends in LuaHelper.init.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AndroidException;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK implements IZipExtractorCallback{
    /**
     * These status codes are the values sent to Lua in the code field. onProgress sends CODE_WAIT
     * while unpacking is under way and CODE_SUCCESS once it is done.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_UNKNOWN = 3;
    public static final int CODE_WAIT = 4;

    public static final String TAG = "GameSDK";
    /**
     * This is shared by every instance and stays null until onCreate runs. runOnGLThread and the
     * permission calls go through it.
     */
    public static AppActivity appActivity;

    protected static final String[] PERMISSIONLIST = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private int isInitSuccess = CODE_WAIT;

    public static boolean isInited = false;
    /**
     * A function id of 0 means no Lua callback is registered. payFailed requires an id above 0,
     * and paySuccess requires an id other than 0.
     */
    public static int initSucFunId = 0;
    public static int initFalFunId = 0;

    public static int loginSucFunId = 0;
    public static int loginFalFunId = 0;

    public static int logoutSucFunId = 0;
    public static int logoutFalFunId = 0;

    public static int paySucFunId = 0;
    public static int payFalFunId = 0;
    private static final int MARKET = 3;

    protected int loginResult;
    public static final int LOGIN_GAME_TAG = 0x01; // 登录
    public static final int CREATE_ROLE_TAG = 0x00; // 角色创建
    public static final int EXIT_GAME_TAG = 0x02; // 退出游戏
    public static final int LEVEL_UP_TAG = 0x03; // 等级提升
    public static final int GUIDEFINISH_TAG = 0x04; //新手引导完成
    public static final int LOGOUT_TAG = 0x05; //退出游戏

    /**
     * These hold the pending Lua function id for download and unzip results. Each is reset to 0
     * once its final result is sent, so later events are dropped.
     */
    private int downloadCallback = 0;
    private int unzipCallback = 0;

    /**
     * paySuccess reports only while _markMsg is non-empty. pay stores its argument in _payParams,
     * and both payment outcomes clear it.
     */
    private String _markMsg = "";
    private String _payUrl = "";
    private String _payParams = "";
    private int IAP_API_VERSION = 5;

    public int isInit = 0;
    public GameSDK() {
    }

    /**
     * 在 GL 线程上调用 lua 回调，调用后释放该回调引用
     */
    protected void callLuaFunctionWithString(final String str, final int functionId) {
        // The call is posted to the GL thread, where the Cocos2d-x Lua engine runs. The function
        // is released right after it is called, so the same functionId must not be used again.
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //调用lua  注册的回调方法
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, str);
                    //释放lua 的方法引用
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The function reference is not released here, so the same id can be called many times.
     * onProgress relies on this for intermediate updates.
     */
    protected void callLuaRetainFunctionWithString(final String str, final int functionId) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Retain Function");
                    Log.i(TAG, str);
                    //调用lua  注册的回调方法
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, str);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A global function is looked up by name, so there is no reference to release.
     */
    protected void callLuaGlobalFunctionWithString(final String str, final String functionName) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Global Function");
                    Log.i(TAG, str);
                    //调用lua  注册的回调方法
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString( functionName, str);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    public void initSDK(final String str) {
        isInit = 1;
    }

    public String getSDKinit(){
        return String.valueOf(this.isInit);
    }

    /**
     * ptype 1 sets the login ids, 2 logout, 3 pay and 4 init. Any other value is ignored. Calling
     * again with the same ptype overwrites the stored ids.
     */
    public void addSDKNotifiers(final int ptype, final int sucFuncId, final int falFuncId) {
        switch (ptype) {
            case 1:
                GameSDK.loginSucFunId = sucFuncId;
                GameSDK.loginFalFunId = falFuncId;
                break;
            case 2:
                GameSDK.logoutSucFunId = sucFuncId;
                GameSDK.logoutFalFunId = falFuncId;
                break;
            case 3:
                GameSDK.paySucFunId = sucFuncId;
                GameSDK.payFalFunId = falFuncId;
                break;
            case 4:
                GameSDK.initSucFunId = sucFuncId;
                GameSDK.initFalFunId = falFuncId;
                break;
            default:
                break;
        }
    }

    public void login(final String str) {

    }

    public void logout(final String str) {

    }

    public void pay(final String str ) {
        _payParams = str;
    }

    /**
     * All eight keys are required. getString throws JSONException when any key is missing, and
     * control then goes to the catch branch, which builds a CODE_FAIL table.
     */
    public void submmitData(final String str) {
        //roleId,roleName,roleLevel,zoneId,zoneName,balance,vip,partyName
        try{

            JSONObject jsonObject = new JSONObject(str);
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleLevel = jsonObject.getString("roleLevel");
            String zoneId = jsonObject.getString("zoneId");
            String zoneName = jsonObject.getString("zoneName");
            String balance = jsonObject.getString("balance");
            String vip = jsonObject.getString("vip");
            String partyName = jsonObject.getString("partyName");

            int stateTag = 0;
            // stateTag is optional and defaults to 0, which equals CREATE_ROLE_TAG.
            boolean boolKey = jsonObject.has("stateTag");
            if (boolKey) {
                stateTag = jsonObject.getInt("stateTag");
            }

            LuaTable params = new LuaTable();
            params.add("code", CODE_SUCCESS);
            params.add("msg", "提交第三方数据成功");
        }catch (org.json.JSONException e){
            e.printStackTrace();
            LuaTable params = new LuaTable();
            params.add("code", CODE_FAIL);
            params.add("msg", "JSON解析失败");
        }
    }

    public void exitGame(String str) {
    }

    /**
     * The Lua reply is sent outside the try, so Lua gets CODE_SUCCESS with an empty msg even when
     * the JSON has no userId or cannot be parsed.
     */
    public void realNameRegistration(String str, int functionId) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaTable params = new LuaTable();
        params.add("code", CODE_SUCCESS);
        params.add("msg", "");
        callLuaFunctionWithString(params.toString(), functionId);
    }

    public void callAgreePermission() {
        // This asks for storage access at once with request code 1, the same code
        // setPermissionsArray uses, and does not check first whether access is already granted.
        ActivityCompat.requestPermissions(appActivity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1);
    }

    public void callSDKPrivace() {
    }

    /**
     * As in realNameRegistration, the reply is sent whatever the JSON parse does, and it always
     * carries the currency "￥".
     */
    public void getLocaleCurrency(String str, int functionId) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            String userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LuaTable params = new LuaTable();
        params.add("code", CODE_SUCCESS);
        params.add("currency", "￥");
        callLuaFunctionWithString(params.toString(), functionId);
    }

    public void openChannelFunc(final String str) {
        Log.i(TAG, "openChannelFunc? :: " + str);
    }

    /**
     * Copies the file into the public Pictures directory under the same name, registers it with
     * MediaStore, broadcasts a media scan for the copy, and then deletes the source. A missing
     * source only prints a message and returns.
     */
    public void screenshot(String path) {
        File file = new File(path);
        if (!file.exists()) {
            System.out.println("图片不存在");
            return;
        }

        // 把图片写入到相册
        try {
            File saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!saveFilePath.exists()) {
                saveFilePath.mkdir();
            }
            // Try-with-resources closes both streams before MediaStore reads the image. The loop
            // copies in 1 KB chunks until read returns -1.
            try (FileInputStream fis = new FileInputStream(path);
                 FileOutputStream fos = new FileOutputStream(new File(saveFilePath, file.getName()))) {
                byte[] buf = new byte[1024];
                int nRead = 0;
                while ((nRead = fis.read(buf)) > 0) {
                    fos.write(buf, 0, nRead);
                }
                fos.flush();
            }

            Context context = AppActivity.getContext();
            // insertImage reads the original path, so it must run before the source is deleted
            // below.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                    file.getName(), null);
            // 更新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(saveFilePath, file.getName()));
            intent.setData(uri);
            context.sendBroadcast(intent);
            // The delete is the last step in the try, so an IOException earlier on leaves the
            // source file in place.
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void log(String e) {
        Log.i(TAG, e);
    }

    /**
     * 以下是Activity的生命周期回调
     * @param activity
     * @param savedInstanceState
     */
    protected void onCreate(AppActivity activity, Bundle savedInstanceState,String params) {
        // Both preference keys are written as "agree" on every call, before any permission has
        // been asked for.
        appActivity = activity;
        Cocos2dxHelper.setStringForKey("key_Privace", "agree");
        Cocos2dxHelper.setStringForKey("storagePermission","agree");
        if (isInitSuccess == CODE_SUCCESS) {
            return;
        }

    }

    public void onRestart(){

    }
    public void onPause(){

    }
    public void onResume(){

    }
    public void onStop(){

    }
    public void onStart(){

    }
    public void onDestroy(){

    }
    public void onConfigurationChanged(Configuration newConfig){

    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        Log.e(TAG, "onActivityResult resultCode "+resultCode);
    }
    public void onNewIntent(Intent intent){

    }
    public void onSaveInstanceState(Bundle outState){

    }
    public void onBackPressed(){

    }

    public void onExit() {

    }

    public String getBundleID() {
        log("getBundleID："+AppActivity.bundleID);
        return AppActivity.bundleID;
    }

    public String getPubChannel() {
        return "";
    }

    /**
     * 返回版本号
     * @param context
     * @return
     */
    public String getVersionCode(Context context) {
        // If the package lookup fails, the result stays "1". Otherwise the integer versionCode is
        // turned into a string.
        PackageManager manager = context.getPackageManager();
        String code = "1";
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    public void expansionFilesDelivered(final int funcId) {
    }

    /**
     * No download happens here. When funcId is not 0, Lua is told at once that the download is
     * complete (progress 100 of 100), and the callback is released and cleared. A funcId of 0
     * sends nothing.
     */
    public void starDownloadExpansionFile(final int funcId)throws AndroidException {
        downloadCallback = funcId;
        if(funcId != 0) {
            LuaTable params = new LuaTable();
            params.add("code", CODE_SUCCESS);
            params.add("progress",100);
            params.add("max",100);
            callLuaFunctionWithString(params.toString(), downloadCallback);
            downloadCallback =0;
        }
    }

    public void startUnZip(final int funcId) {

    }

    @Override
    public void onProgress(int max, int progress) {
        //解压进度回调
        if (unzipCallback != 0) {
            //解压进度回调返回 0 成功，1失败，2取消，3未知，4解压过程中
            LuaTable params = new LuaTable();
            params.add("progress",progress);
            params.add("max",max);
            if(max == progress) {
                params.add("code",  CODE_SUCCESS);
                callLuaFunctionWithString(params.toString(), unzipCallback);
                unzipCallback = 0;
            }else {
                params.add("code",  CODE_WAIT);
                callLuaRetainFunctionWithString(params.toString(), unzipCallback);
            }
        }
    }

    @Override
    public void onFinish(Boolean success) {
        LuaTable params = new LuaTable();
        if(success){
            params.add("code",  CODE_SUCCESS);
        }else {
            params.add("code", CODE_FAIL);
        }
        params.add("progress",100);
        params.add("max",100);
        if(unzipCallback !=0) {
            callLuaFunctionWithString(params.toString(), unzipCallback);
            unzipCallback = 0;
        }
    }


    private void doPay() {
    }

    /**
     * _payParams is cleared only when a failure callback is registered.
     */
    private void payFailed() {
        if (GameSDK.payFalFunId > 0) {
            LuaTable params = new LuaTable();
            params.add("code", CODE_FAIL);
            params.add("msg", "支付失败");
            callLuaFunctionWithString(params.toString(), GameSDK.payFalFunId);
            _payParams = "";
        }
    }

    /**
     * Nothing happens while _markMsg is empty. When it is set, the Lua reply carries MARKET (3) as
     * market, and both stored strings are cleared whether or not a callback is registered.
     */
    private void paySuccess(String orderID) {
        if (!_markMsg.isEmpty()) {
            log("支付成功交易号：" + _markMsg);
            if (GameSDK.paySucFunId != 0) {
                LuaTable params = new LuaTable();
                params.add("code", CODE_SUCCESS);
                params.add("transId", orderID);
                params.add("market", MARKET);
                params.add("msg", "支付成功交易号：" + _markMsg);

                callLuaFunctionWithString(params.toString(), GameSDK.paySucFunId);
            }
            _markMsg = "";
            _payParams = "";
        }
    }

    public void showPermission() {
        // Below API 23, permissions are granted at install time, so the flow goes straight to
        // permissionChecked. From API 23, any missing permission is requested, and
        // permissionChecked waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //动态申请读写权限
            if (checkPermissionsArray(GameSDK.PERMISSIONLIST) != null) {
                //再次申请
                setPermissionsArray(GameSDK.PERMISSIONLIST);
            } else {
                permissionChecked();
            }
        } else {
            permissionChecked();
            //本来就有权限
        }
    }


    /**
     * 权限回调
     * <p>
     * 有任一权限被拒绝时，如需要说明则重新申请；全部允许时继续后续流程
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop stops at the first denied permission. If Android says a rationale should be
        // shown, the full list is requested again. Either way the method returns without calling
        // permissionChecked. If every permission is granted, or the arrays are empty, the flow
        // continues.
        for (int i = 0; i < permissions.length; i++) {
            int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                //没有获得相关权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(appActivity, permissions[i])) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        setPermissionsArray(GameSDK.PERMISSIONLIST);
                }
                return;
            }
        }

        permissionChecked();
    }

    /**
     * 检查权限
     * <p>
     * 返回尚未获得的权限列表，全部已获得时返回null
     */
    protected String[] checkPermissionsArray(String[] permissions) {

        // A null result means nothing is missing. The array grows by one slot for each missing
        // permission, copying the old entries, so two missing permissions give lengths 1 and then
        // 2.
        String[] needPermissionList = null;

        for (int i = 0; i < permissions.length; i++) {
            if (appActivity.checkSelfPermission(permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.e("权限提醒====", "没有：" + permissions[i] + "----的权限-----");
                if (needPermissionList == null) {
                    needPermissionList = new String[1];
                    needPermissionList[0] = permissions[i];
                } else {
                    String[] oldList = needPermissionList;
                    needPermissionList = new String[oldList.length + 1];
                    System.arraycopy(oldList, 0, needPermissionList, 0, oldList.length);
                    needPermissionList[oldList.length] = permissions[i];
                }
            }else{
                Log.e("权限提醒====", "有：" + permissions[i] + "----的权限-----");
                // For a storage permission that is already granted, Lua is told through the global
                // function loadStorangeGet, with the permission name as the argument.
                if(permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE){
                    callLuaGlobalFunctionWithString(permissions[i], "loadStorangeGet");
                }
            }
        }
        return needPermissionList;
    }

    /**
     * 申请权限
     * @return 表示是否可以申请权限
     */
    protected boolean setPermissionsArray(String[] permissions) {
        // Only permissions that are still missing are requested. The method returns true in every
        // case, whether or not a request was made.
        String[] needApplyPermissions = checkPermissionsArray(permissions);
        if (needApplyPermissions != null) {
            //动态申请权限
            Log.e(TAG, "ActivityCompat.requestPermissions  "+needApplyPermissions.length + appActivity);
            ActivityCompat.requestPermissions(appActivity, needApplyPermissions, 1);
        }
        return true;
    }

    /**
     * 权限都取得了，然后做相关的操作
     */
    protected void permissionChecked() {

        // The flag is saved before LuaHelper.init, so it is already set when Lua-side
        // initialisation starts.
        Cocos2dxHelper.setBoolForKey("permissionchecked", true);

        LuaHelper.init(appActivity);
    }


}

/*
 * Connects the game's Lua layer to QuickSDK on Android. onCreate stores the activity and picks an
 * index from the publish string. initSDK then registers result notifiers and calls Sdk.init with
 * the product code and key at that index. Each notifier turns an SDK outcome into a LuaTable
 * string and sends it to a Lua callback id kept by the base class. Login, logout, pay, role-data
 * submission, exit and activity lifecycle events go to the QuickSDK singletons, and pay and
 * submmitData parse JSON from Lua first. roleInfo is created only in initSDK, filled by
 * submmitData and attached to every payment, so initSDK has to run before either. A
 * storage-permission check and unzip-progress reporting also call back into Lua.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidException;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class HappilygameSDK extends GameSDK {
    public final static String TAG = "HappilygameSDK";
    /**
     * Values sent to Lua in the "code" field of reply tables; the methods below use CODE_SUCCESS,
     * CODE_FAIL and CODE_WAIT.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_UNKNOWN = 3;
    public static final int CODE_WAIT = 4;

    public static final int CREATE_ROLE_TAG = 0;
    public static final int LOGIN_GAME_TAG = 1;
    public static final int EXIT_GAME_TAG = 2;
    public static final int LEVEL_UP_TAG = 3;
    public static final int GUIDEFINISH_TAG = 4;
    public static final int LOGOUT_TAG = 5;

    /**
     * Created in initSDK and refilled on each submmitData call, so Payment.pay always receives the
     * role data from the most recent submission.
     */
    GameRoleInfo roleInfo;

    protected int loginResult;

    @Override
    protected void log(String str) {
        Log.i(TAG, str);
    }
    /**
     * Static so that the static verifyRealName can reach it; it is set in onCreate and is the
     * activity passed to every SDK call in this class.
     */
    protected static AppActivity appActivity;
    public static boolean isInited = false;

    /*******************************************第一步：初始化**************************************/
    @Override
    protected void onCreate(final AppActivity activity, Bundle savedInstanceState, String publish)
    {
        super.onCreate(activity,savedInstanceState,publish);
        appActivity = activity;
        Log.i(TAG,  "---onCreate--- :" + publish);
        // The publish string is read as a 1-based channel number: "3" gives index 2 into pCode and
        // pKey. A non-numeric string makes Integer.parseInt throw NumberFormatException, and "0"
        // or a negative number is clamped to index 0.
        mArraykey = Integer.parseInt(publish) - 1;
        if(mArraykey<0) mArraykey = 0;
        /**
         * 初始化
         */
        Sdk.getInstance().onCreate(appActivity);
    }
    /**
     * 渠道信息
     */
    private String pub;

    /*****************************************第2步:初始化SDK********************************************/
    final String pCode[] = {
            "YOUR_PRODUCT_CODE_1",
            "YOUR_PRODUCT_CODE_2",
            "YOUR_PRODUCT_CODE_3",
            "YOUR_PRODUCT_CODE_4",
            "YOUR_PRODUCT_CODE_5",
            "YOUR_PRODUCT_CODE_6",
            "YOUR_PRODUCT_CODE_7",
            "YOUR_PRODUCT_CODE_8"
    };

    /**
     * Paired with pCode by position, so entry i of each array is used together for one channel.
     */
    final String pKey[] = {
            "YOUR_PRODUCT_KEY_1",
            "YOUR_PRODUCT_KEY_2",
            "YOUR_PRODUCT_KEY_3",
            "YOUR_PRODUCT_KEY_4",
            "YOUR_PRODUCT_KEY_5",
            "YOUR_PRODUCT_KEY_6",
            "YOUR_PRODUCT_KEY_7",
            "YOUR_PRODUCT_KEY_8"
    };


    /**
     * Set once in onCreate and read by initSDK to pick the matching pCode and pKey entries.
     */
    private  int mArraykey = 0;

    @Override
    public void initSDK(final String str) {
        // isInit becomes 1 only in the init success notifier. Until then, and after a failure sets
        // it back to 0, every call creates a fresh roleInfo, re-registers all notifiers and calls
        // Sdk.init again.
        if (isInit != 1) {
            Log.i(TAG,  "---initSDK--- :" + str);
            roleInfo = new GameRoleInfo();
            QuickSDK.getInstance().setIsLandScape(true);
            // The notifiers are registered before Sdk.init is called, so they are already in place
            // when the SDK reports its init result.
            initQkNotifiers();

            Log.i(TAG,  "init index :" + mArraykey);
            Sdk.getInstance().init(appActivity, pCode[mArraykey], pKey[mArraykey]);
        }
    }

    /******************************************第3步:初始化QuickSDK 各种回调***************************************/
    public void initQkNotifiers() {

        /**
         * 初始化结果通知类
         */
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "---InitNotifier onSuccess--- :" + initSucFunId);
                // Setting isInit to 1 makes later initSDK calls no-ops and makes getSDKinit return
                // "1". A callback id of 0 or less means Lua registered no handler, so nothing is
                // sent; otherwise Lua gets an empty string. The sensor setup runs either way.
                isInit = 1;
                if (initSucFunId > 0) {
                    callLuaRetainFunctionWithString("", initSucFunId);
                }

                appActivity.initSensor();
            }

            @Override
            public void onFailed(String msg, String trace) {
                Log.i(TAG, "---InitNotifier onFailed:" + msg);
                // Resetting isInit to 0 lets a later initSDK call retry the whole init sequence.
                isInit = 0;
                if (initFalFunId > 0) {
                    callLuaRetainFunctionWithString("", initFalFunId);
                }
            }
        });

        /**
         * 登录结果通知类
         */
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo info) {
                if (info != null) {
                    Log.i(TAG, "---LoginNotifier onSuccess--- :" + loginSucFunId);
                    // Nothing is sent, and no retry happens, unless Lua registered a login success
                    // handler.
                    if (loginSucFunId > 0) {
                        LuaTable parameter = new LuaTable();
                        String uid = info.getUID();
                        // An empty UID does not reach Lua. Login is started again instead, so the
                        // success handler only ever sees a table with a non-empty "userid"
                        // together with "token" and the channel type.
                        if(!uid.isEmpty()){
                            parameter.add("userid", info.getUID());
                            parameter.add("token", info.getToken());
                            parameter.add("channel", Extend.getInstance().getChannelType());
                            Log.i(TAG, "---------channel :" + Extend.getInstance().getChannelType());
                            callLuaRetainFunctionWithString(parameter.toString(), loginSucFunId);
                        }
                        else
                        {
                            Log.i(TAG, "---LoginNotifier error uid--- :");
                            User.getInstance().login(appActivity);
                        }

                    }
                }
            }

            @Override
            public void onFailed(final String msg, String trace) {
                // Lua receives a table with the SDK's message and trace strings.
                if (loginFalFunId > 0) {
                    LuaTable parameter = new LuaTable();
                    parameter.add("message", msg);
                    parameter.add("trace", trace);
                    callLuaRetainFunctionWithString(parameter.toString(), loginFalFunId);
                }
            }

            // A cancelled login is not forwarded to Lua.
            @Override
            public void onCancel() {

            }
        });

        /**
         * 注销结果通知类
         */
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "---LogoutNotifier onSuccess--- :" + logoutSucFunId);
                if (logoutSucFunId > 0) {
                    // Lua receives the plain string "success" and not a table.
                    callLuaRetainFunctionWithString("success", logoutSucFunId);
                }
            }

            @Override
            public void onFailed(String msg, String trace) {
                if (logoutFalFunId > 0) {
                    LuaTable parameter = new LuaTable();
                    parameter.add("message", msg);
                    parameter.add("trace", trace);
                    callLuaRetainFunctionWithString(parameter.toString(), logoutFalFunId);
                }
            }
        });

        /**
         * 切换帐号回调
         */
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

            // A failed or cancelled account switch produces no Lua call.
            @Override
            public void onFailed(String msg, String trace) {

            }

            @Override
            public void onCancel() {

            }


            @Override
            public void onSuccess(UserInfo info) {
                if (info != null) {
                    Log.i(TAG, "---SwitchAccountNotifier onSuccess--- :" + loginSucFunId);
                    // A switch is reported as a logout followed by a login, reusing both callback
                    // ids. The keys here are "UserID" and "Token", unlike the "userid"/"token" of
                    // a normal login, and the UID is not tested for emptiness.
                    if (logoutSucFunId > 0) {
                        callLuaRetainFunctionWithString("success", logoutSucFunId);
                    }
                    if (loginSucFunId > 0) {
                        LuaTable parameter = new LuaTable();
                        parameter.add("UserID", info.getUID());
                        parameter.add("Token", info.getToken());
                        parameter.add("channel", Extend.getInstance().getChannelType());
                        callLuaRetainFunctionWithString(parameter.toString(),loginSucFunId);
                    }
                }
            }
        });

        /**
         * 支付结果通知类
         */
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

            @Override
            public void onFailed(String cpOrderId, String msg, String trace) {
                // Lua gets the message, the game's own order id and the trace, so it can tell
                // which order failed.
                if (payFalFunId > 0) {
                    LuaTable parameter = new LuaTable();
                    parameter.add("message", msg);
                    parameter.add("cpOrderID", cpOrderId);
                    parameter.add("trace", trace);
                    callLuaRetainFunctionWithString(parameter.toString(), payFalFunId);
                }
            }

            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extraParams) {
                Log.i(TAG, "---PayNotifier onSuccess--- :" + paySucFunId);
                // Lua gets the SDK order id, the game order id and the extra parameters string
                // under the key "extrasParams".
                if (paySucFunId > 0) {
                    LuaTable parameter = new LuaTable();
                    parameter.add("sdkOrderID", sdkOrderId);
                    parameter.add("cpOrderID", cpOrderId);
                    parameter.add("extrasParams", extraParams);
                    callLuaRetainFunctionWithString(parameter.toString(), paySucFunId);
                }
            }

            // A cancelled payment produces no Lua call.
            @Override
            public void onCancel(String cpOrderId) {
            }
        });

        /**
         * 退出通知类
         */
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // After a confirmed exit the process is killed, so no code after this point runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onFailed(String msg, String trace) {

            }
        });

    }

    @Override
    public String getSDKinit() {
        // Returns isInit as text: "1" once init has succeeded and "0" after a failed attempt.
        return String.valueOf(isInit);
    }


    /*****************************************第4步:用户实名认证***********************************************/
    /*
     * 实名认证
     */
    public static void verifyRealName(final String userId,final String token) {
        // Runs only when the channel reports support for extended function 105, and then calls
        // that same function id with a callback.
        if (Extend.getInstance().isFunctionSupported(105)) {
            Extend.getInstance().callFunctionWithParamsCallBack(appActivity, 105, new BaseCallBack() {
                @Override
                public void onSuccess(Object... objects) {
                    if (objects != null && objects.length > 0) {
                        // The first callback argument is cast to JSONObject and read for uid, age,
                        // realName, resumeGame and other. A missing key throws JSONException,
                        // which is caught with no further action.
                        JSONObject jsonObject = (JSONObject) objects[0];
                        Log.d("json", "==========" + jsonObject.toString());
                        try {
                            String uid = jsonObject.getString("uid");
                            final int age = jsonObject.getInt("age");
                            final boolean isRealName = jsonObject.getBoolean("realName");
                            final boolean resume = jsonObject.getBoolean("resumeGame");
                            final String message = jsonObject.getString("other");
                            if (isRealName) {
                                //实名成功
                                if (loginSucFunId > 0) {
                                    LuaTable parameter = new LuaTable();
                                    parameter.add("UserID", uid);
                                    parameter.add("Token", token);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onFailed(Object... objects) {
                }
            });

        }
    }
    private void exit() {
        // The SDK's exit result arrives through the ExitNotifier registered above, whose success
        // path ends the process.
        Sdk.getInstance().exit(appActivity);
    }

    /**
     * 渠道登录
     */
    @Override
    public void login(final String str) {
        // The argument is ignored; the result comes back through the LoginNotifier, which sends
        // the outcome to the Lua login callbacks.
        User.getInstance().login(appActivity);
    }

    @Override
    public void logout(final String str) {
        // The result comes back through the LogoutNotifier.
        User.getInstance().logout(appActivity);
    }

    @Override
    public void pay(final String str) {
        try {
            // Expects goodsId, goodsName, goodsDes, cpOrderId, money and object. Any missing key
            // throws JSONException, which is only printed, so no payment starts and no Lua
            // callback fires.
            JSONObject jsonObject = new JSONObject(str); //把参数传递json
            String goodsId = jsonObject.getString("goodsId");
            String goodsName = jsonObject.getString("goodsName");
            String goodsDes = jsonObject.getString("goodsDes");
            String cpOrderId = jsonObject.getString("cpOrderId");
            // money is read as a double, so a JSON value of 6 becomes an amount of 6.0.
            double money = jsonObject.getDouble("money");
            String object = jsonObject.getString("object");
            OrderInfo p = new OrderInfo();
            p.setGoodsName(goodsName);
            // Each order is built for a single unit of the goods.
            p.setCount(1);
            p.setAmount(money);
            p.setGoodsID(goodsId);
            p.setExtrasParams(object);
            p.setGoodsDesc(goodsDes);
            p.setCpOrderID(cpOrderId);
            // roleInfo holds whatever submmitData last stored. The outcome arrives through the
            // PayNotifier, not as a return value.
            Payment.getInstance().pay(appActivity, p, roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void submmitData(final String str) {

        try {
            Log.i(TAG, "submmitData:" + str);
            // All twelve keys must be present. A missing one throws before any roleInfo field
            // changes, so an earlier submission stays in effect.
            JSONObject jsonObject = new JSONObject(str); //把参数传递json
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleLv = jsonObject.getString("roleLv");
            String serverId = jsonObject.getString("serverId");
            String serverName = jsonObject.getString("serverName");
            String vipLv = jsonObject.getString("vipLv");
            String creatTime = jsonObject.getString("creatTime");
            String partyName = jsonObject.getString("partyName");
            String partyId = jsonObject.getString("partyId");
            // Only isCreate is read as a boolean; every other field is read as a string.
            boolean isCreate = jsonObject.getBoolean("isCreate");
            String balance = jsonObject.getString("balance");
            String power = jsonObject.getString("power");

            roleInfo.setServerID(serverId);
            roleInfo.setServerName(serverName);
            roleInfo.setGameRoleName(roleName);//rolename
            roleInfo.setGameRoleID(roleId);//role id
            roleInfo.setGameUserLevel(roleLv); //rolelevel
            roleInfo.setVipLevel(vipLv);
            roleInfo.setRoleCreateTime(creatTime); //角色创建时间
            roleInfo.setPartyName(partyName);
            roleInfo.setGameBalance(balance); //金额
            roleInfo.setPartyId(partyId);
            // The fields from here down have no source in the JSON and always get these fixed
            // values.
            roleInfo.setGameRoleGender("default");
            roleInfo.setGameRolePower(power);
            roleInfo.setPartyRoleId("1"); //PartyRoleId
            roleInfo.setPartyRoleName("default");
            roleInfo.setProfessionId("1");
            roleInfo.setProfession("default");
            roleInfo.setFriendlist("default");
            // isCreate is passed unchanged to the SDK together with the updated role.
            User.getInstance().setGameRoleInfo(appActivity, roleInfo, isCreate);
            LuaTable parameter = new LuaTable();
            parameter.add("code", CODE_SUCCESS);
            parameter.add("msg", "提交第三方数据成功");
        } catch (JSONException e) {
            e.printStackTrace();
            LuaTable parameter = new LuaTable();
            parameter.add("code", CODE_FAIL);
            parameter.add("msg", "JSON解析失败");
        }
    }

    @Override
    public void exitGame(String str) {
        // The argument is ignored; exiting goes through the SDK and its ExitNotifier.
        exit();
    }

    /*****************************************第4步:用户实名认证***********************************************/
    @Override
    public void realNameRegistration(String str, final int funId) {
        // The reply does not depend on the input: whether or not str parses, Lua receives
        // CODE_SUCCESS with an empty msg.
        String userId = "";
        try {
            JSONObject jsonObject = new JSONObject(str); //把参数传递json
            userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaTable parameter = new LuaTable();
        parameter.add("code", CODE_SUCCESS);
        parameter.add("msg", "");
        // This is a one-shot call, unlike the retained calls the notifiers use, which can fire
        // more than once.
        callLuaFunctionWithString(parameter.toString(), funId);
    }

    public int getChannel() {
        //获取渠道类型
        return Extend.getInstance().getChannelType();
    }

    @Override
    public void getLocaleCurrency(String str, final int funId) {
        String userId = "";
        try {
            JSONObject jsonObject = new JSONObject(str); //把参数传递json
            userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaTable parameter = new LuaTable();
        parameter.add("code", CODE_SUCCESS);
        // The currency symbol is fixed and does not depend on the parsed userId.
        parameter.add("currency", "￥");
        callLuaFunctionWithString(parameter.toString(), funId);
    }

    @Override
    public void openChannelFunc(final String str) {

        // It only logs the request; no channel function is opened.
        Log.i(TAG, "openChannelFunc? :: " + str);

    }

    /*
     * 其他 *
     */
    @Override
    public void onRestart() {
        // The lifecycle callbacks here and below pass the stored activity to the matching Sdk
        // method.
        Sdk.getInstance().onRestart(appActivity);
    }

    @Override
    public void onPause() {
        Sdk.getInstance().onPause(appActivity);
    }

    @Override
    public void onResume() {
        Sdk.getInstance().onResume(appActivity);
    }

    @Override
    public void onStop() {
        Sdk.getInstance().onStop(appActivity);
    }

    @Override
    public void onStart() {
        Sdk.getInstance().onStart(appActivity);
    }

    @Override
    public void onDestroy() {
        Sdk.getInstance().onDestroy(appActivity);
    }

    /**
     * Configuration changes, saved state, back presses and onExit are not handled by this class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult resultCode " + resultCode);
        // The result is forwarded for every request code, not only codes this class issued.
        Sdk.getInstance().onActivityResult(appActivity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike the other lifecycle calls, this one passes only the intent, without the activity.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onExit() {
    }


    @Override
    public String getBundleID() {
        log("getBundleID：" + AppActivity.bundleID);

        // Reads the static bundle id kept on AppActivity.
        return AppActivity.bundleID;
    }

    @Override
    public String getPubChannel(){
        // Always returns an empty channel string.
        return "";
    }


    @Override
    public String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // "1" is returned when the package lookup fails; otherwise the integer version code
        // becomes text, so 42 gives "42".
        String versionCode = "1";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode+"";
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    /************************************************************* 扩展文件下载与解压 *************************************************************/

    @Override
    public void expansionFilesDelivered(final int funId){
    }

    @Override
    public void starDownloadExpansionFile(final int funId) throws AndroidException {
        // No download happens. With a non-zero id, Lua is told at once that the file is complete
        // at 100 of 100 with CODE_SUCCESS, and the stored id is cleared. With id 0, nothing is
        // sent.
        downloadCallback = funId;
        // 无需下载，直接通知完成
        if(funId != 0){
            LuaTable parameter = new LuaTable();
            parameter.add("code", CODE_SUCCESS);
            parameter.add("progress", 100);
            parameter.add("max", 100);
            callLuaFunctionWithString(parameter.toString(), downloadCallback);
            downloadCallback = 0;
        }
    }

    @Override
    public void startUnZip(final int funId){
    }

    /**
     * Lua callback ids for pending download and unzip reports; 0 means no report is pending.
     */
    private int downloadCallback = 0,unzipCallback = 0;
    @Override
    public void onProgress(int max, int progress) {
        // Example with max 200: progress 50 sends CODE_WAIT through the retained call. Progress
        // 200 sends CODE_SUCCESS through a one-shot call and clears the id, so any later progress
        // events are ignored.
        if(unzipCallback != 0) {
            LuaTable parameter = new LuaTable();
            parameter.add("progress", progress);
            parameter.add("max", max);

            // CODE_WAIT keeps the retained Lua function for later updates; on completion the
            // non-retained call with CODE_SUCCESS ends it.
            if(max == progress){
                parameter.add("code", CODE_SUCCESS);
                callLuaFunctionWithString(parameter.toString(),unzipCallback);
                unzipCallback = 0;
            } else {
                parameter.add("code", CODE_WAIT);
                callLuaRetainFunctionWithString(parameter.toString(),unzipCallback);
            }
        }
    }

    @Override
    public void onFinish(Boolean success) {
        // The table always reports 100 of 100; only the code shows success or failure.
        LuaTable parameter = new LuaTable();
        if(success){
            parameter.add("code", CODE_SUCCESS);
        }else{
            parameter.add("code", CODE_FAIL);
        }
        parameter.add("progress", 100);
        parameter.add("max", 100);

        // If onProgress already reached max and cleared the id, onFinish sends nothing.
        if(unzipCallback != 0) {
            callLuaFunctionWithString(parameter.toString(), unzipCallback);
            unzipCallback = 0;
        }
    }

    /****************************************************  权限申请 ******************************************************/
    //需要动态申请的权限
    protected static final String[] PERMISSIONLIST = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public void callPermission() {
        // Runtime permission checks exist only from API 23. Below that, permissionChecked runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = PERMISSIONLIST;
            //检查权限
            String[] permissionCheck = checkPermissionsArray(mPermissionList);
            //申请权限
            if (permissionCheck != null) {
                //有权限没有通过
                setPermissionsArray(mPermissionList);
            } else {
                //说明权限都已经通过
                permissionChecked();
            }
        } else {
            //如果sdk<23就不需要请求了
            permissionChecked();
        }
    }


    @Override
    public void callAgreePermission() {
        // Request code 1 is sent. The answer arrives in onRequestPermissionsResult, which does not
        // read the code.
        ActivityCompat.requestPermissions(appActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * 请求隐私协议弹窗
     */
    @Override
    public void callSDKPrivace() {
        // Agreement is stored under "key_Privace" in the Cocos2dx user defaults. Refusal ends the
        // process immediately.
        Sdk.getInstance().showPrivace(appActivity, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                //同意隐私协议
                Cocos2dxHelper.setStringForKey("key_Privace", "agree");
            }

            @Override
            public void onFailed(Object... objects) {
                //拒绝,游戏结束
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    @Override
    public void showPermission() {
        // Entry point for the storage-permission flow in callPermission.
        callPermission();
    }

    /**
     * 查看申请权限的结果
     *
     * @param requestCode  请求编码
     * @param permissions  权限列表
     * @param grantResults 返回结果状态
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is read in step with permissions. The first denial stops the loop, so
        // "storagePermission" is stored only when every requested permission was granted.
        for (int i = 0; i < permissions.length; i++) {
            int grantResult = grantResults[i];
            //判断是不是授权成功了
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                // A denial that Android still allows to be explained triggers a fresh check of
                // PERMISSIONLIST. A denial with "don't ask again" returns without one.
                if (ActivityCompat.shouldShowRequestPermissionRationale(appActivity, permissions[i]) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //如果拒绝了但没勾选不再提醒
                    setPermissionsArray(PERMISSIONLIST);
                }
                return;
            }
        }
        /**
         * 如果程序走到这里，说明所有的权限都得到了同意
         */
        Cocos2dxHelper.setStringForKey("storagePermission", "agree");
    }

    //检查该权限列表是否已完全获取，返回未获取权限的列表
    @Override
    protected String[] checkPermissionsArray(String[] permissions) {
        String[] needReq = null;
        // The array of missing permissions grows by one copied slot per miss and keeps input
        // order, so two missing entries give a length-2 array. The method returns null, not an
        // empty array, when nothing is missing.
        for (int i = 0; i < permissions.length; i++) {
            if (appActivity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.e("权限提醒====", "没有："+ permissions[i] +"----的权限-----");
                int size = 1;
                if (needReq != null) {
                    size = needReq.length + 1;
                }
                String[] newReq = new String[size];
                if (needReq != null) {
                    System.arraycopy(needReq, 0, newReq, 0, needReq.length);
                }
                newReq[size - 1] = permissions[i];
                needReq = newReq;
            } else {
                Log.e("权限提醒====", "有："+ permissions[i] +"----的权限-----");
                // This is a reference comparison, so it matches only when the same constant string
                // object is passed, as PERMISSIONLIST does; Lua is sent that permission's name.
                if(permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    // The Lua global loadStorangeGet is called with the permission name each time
                    // the storage permission is found granted.
                    callLuaGlobalFunctionWithString(permissions[i], "loadStorangeGet");
                }
            }
        }
        return needReq;
    }

    /**
     * 重新检查权限列表
     * @param permissionList 需要的权限列表
     * @return 总是 true
     */
    @Override
    protected boolean setPermissionsArray(String[] permissionList) {
        // The check result is discarded. Its only effect is the Lua call it makes for granted
        // permissions, and the return value does not show whether anything is missing.
        checkPermissionsArray(permissionList);
        return true;
    }

    @Override
    protected void permissionChecked() {
        // The flag is stored before LuaHelper is initialised with the activity.
        Cocos2dxHelper.setBoolForKey("permissionchecked", true);
        LuaHelper.init(appActivity);
    }
}

/*
 * Static entry point that Lua and the activity call into, forwarding each request to one GameSDK
 * instance chosen in onCreate by the publish string: "normal" gives a plain GameSDK, and every
 * other value, listed or not, gives a HappilygameSDK. onCreate must run first, since it stores the
 * activity and the instance that every other method dereferences. The instance is created only
 * once per process, while the activity reference is replaced on each onCreate. Lua-facing requests
 * are posted to the UI thread, while lifecycle callbacks, getters and the expansion-file calls run
 * directly on the caller's thread.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AndroidException;
import android.util.Log;

/**
 * SDKHelper 提供全局入口
 *
 */
public class SDKHelper {
  private static final String TAG = "SDKHelper";

  /**
   * Replaced on each onCreate; used only to post work onto the UI thread.
   */
  private static AppActivity appActivity = null;

  /**
   * Created once by the first onCreate and kept across later onCreate calls.
   */
  private static GameSDK iGameSDK = null;

  public static void onCreate(AppActivity activity, Bundle savedInstanceState, String publish) {
    appActivity = activity;
    if (iGameSDK == null) {
      // A switch on a String throws NullPointerException when publish is null.
      switch (publish) {
        case "normal":
            iGameSDK = new GameSDK();
            break;
        case "1":
          iGameSDK = new HappilygameSDK();
          break;
        case "2":
          iGameSDK = new HappilygameSDK();
          break;
        case "3":
          iGameSDK = new HappilygameSDK();
          break;
        case "4":
          iGameSDK = new HappilygameSDK();
          break;
        case "5":
          iGameSDK = new HappilygameSDK();
          break;
        case "6":
          iGameSDK = new HappilygameSDK();
          break;
        case "7":
          iGameSDK = new HappilygameSDK();
          break;
        case "8":
          iGameSDK = new HappilygameSDK();
          break;
        case "9":
          iGameSDK = new HappilygameSDK();
          break;
        case "10":
          iGameSDK = new HappilygameSDK();
          break;
        case "11":
          iGameSDK = new HappilygameSDK();
          break;
        default:
          iGameSDK = new HappilygameSDK();
          break;
      }
      // Logged only when the instance is newly created.
      Log.i(TAG, "-----" + publish + "-----");
    }
    if (iGameSDK == null) {
      Log.i(TAG, "-----no sdk------");
    }
    // Forwarded on every onCreate, even when the instance is reused, so a recreated activity
    // reaches the SDK again.
    iGameSDK.onCreate(activity, savedInstanceState, publish);
  }

  public static void initShareSDK(final String params) {
  }

  /**
   * Posted to the UI thread, so this returns before the SDK has run.
   */
  public static void initSDK(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.initSDK(params);
      }
    });
  }

  /**
   * Passes the Lua function ids for the success and failure callbacks of notifier type ptype.
   */
  public static void addSDKNotifiers(final int ptype, final int sucFuncId, final int falFuncId) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.addSDKNotifiers(ptype, sucFuncId, falFuncId);
      }
    });
  }


  public static void login(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.login(params);
      }
    });
  }

  /**
   * Runs synchronously on the caller's thread; getSDKinit is called twice, once for the log and
   * once for the return value.
   */
  public static String getLoginStatue() {
    Log.i("-----------getLoginStatue---------------", " :" + iGameSDK.getSDKinit());
    return iGameSDK.getSDKinit();

  }

  public static void logout(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.logout(params);
      }
    });
  }


  public static void pay(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.pay(params);
      }
    });
  }

  public static void submmitData(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.submmitData(params);
      }
    });
  }

  public static void exitGame(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.exitGame(params);
      }
    });
  }

  /**
   * params is not passed on; the SDK method takes no arguments.
   */
  public static void callSDKPrivace(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.callSDKPrivace();
      }
    });
  }

  public static void callAgreePermission(final String params) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.callAgreePermission();
      }
    });
  }

  public static void realNameRegistration(final String params, final int functionId) {
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.realNameRegistration(params, functionId);
      }
    });
  }

  public static void getLocaleCurrency(final String params, final int functionId){
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        iGameSDK.getLocaleCurrency(params, functionId);
      }
    });
  }

  /**
   * Lifecycle forwards like this one call straight through on the activity's thread, without
   * posting.
   */
  public static void onRestart() {
    iGameSDK.onRestart();
  }

  public static void onPause() {
      iGameSDK.onPause();
  }

  public static void onResume() {
      iGameSDK.onResume();
  }

  public static void onStop() {
      iGameSDK.onStop();
  }
  public static void onStart() {
      iGameSDK.onStart();
  }
  public static void onDestroy() {
      iGameSDK.onDestroy();
  }

  public static void onConfigurationChanged(Configuration newConfig) {
      iGameSDK.onConfigurationChanged(newConfig);
  }
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
      iGameSDK.onActivityResult(requestCode, resultCode, data);
  }
  public static void onNewIntent(Intent intent) {
      iGameSDK.onNewIntent(intent);
  }

  public static void onSaveInstanceState(Bundle outState) {
      iGameSDK.onSaveInstanceState(outState);
  }

  public static void onBackPressed() {
      iGameSDK.onBackPressed();
  }

  /**
   * Getters run synchronously so that their value can be returned to the caller.
   */
  public static String getBundleID() {
    return iGameSDK.getBundleID();
  }

  public static String getPubChannel() {
    return iGameSDK.getPubChannel();
  }

  public static void openChannelFunc(final String param) {
      appActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              iGameSDK.openChannelFunc(param);
          }
      });
  }

  /**
   * The screenshot path is passed unchanged to the SDK on the UI thread.
   */
  public static void screenShotted(final String path) {
    appActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            iGameSDK.screenshot(path);
        }
    });
  }

  public static void endGame() {
    appActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Kills this app's own process; System.exit is reached only if the process is still
          // running after killProcess.
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(0);
        }
    });
  }

  /**
   * Unlike the Lua-facing requests above, the three expansion-file calls run directly on the
   * caller's thread.
   */
  public static void expansionFilesDelivered(final int functionId) {
    iGameSDK.expansionFilesDelivered(functionId);
  }

  public static void starDownloadExpansionFile(final int functionId){
    try {
      iGameSDK.starDownloadExpansionFile(functionId);
    } catch (AndroidException e) {
      // An AndroidException is printed and swallowed here, so nothing reports the failure back to
      // Lua.
      e.printStackTrace();
    }
  }

  public static void startUnZip(final int functionId){
    iGameSDK.startUnZip(functionId);
  }

  /**
   * 请求系统权限
   */
  public static void showPermission(){
    appActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Posted to the UI thread; the result arrives through onRequestPermissionsResult.
        iGameSDK.showPermission();
      }
    });
  }

  /**
   * 系统权限请求结果回调
   */

  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult){
    // Forwarded directly on the caller's thread; the SDK compares requestCode against the codes it
    // used in its requests.
    iGameSDK.onRequestPermissionsResult(requestCode, permissions, grantResult);
  }


}

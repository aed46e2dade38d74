// Stand-in for the channel SDK's entry point (the channel's sign-in and billing SDK): init
// succeeds, the privacy terms are agreed to and exit is confirmed, each answered later on the UI
// thread; the activity callbacks it is handed are logged.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Sdk {
    private static final String TAG = "QuickSDK";
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        Log.i(TAG, "init " + productCode);
        QuickSDK.post(() -> QuickSDK.getInstance().initNotifier.onSuccess());
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        QuickSDK.post(() -> callBack.onSuccess("agreed"));
    }

    public void exit(Activity activity) {
        QuickSDK.post(() -> QuickSDK.getInstance().exitNotifier.onSuccess());
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent.getAction());
    }
}

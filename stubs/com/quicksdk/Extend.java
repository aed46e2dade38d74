// Stand-in for the channel SDK's channel extensions (the channel's sign-in and billing SDK): one
// channel number, and no extra functions supported.
package com.quicksdk;

import android.app.Activity;

public class Extend {
    public static final int CHANNEL_TYPE = 1;
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }

    public boolean isFunctionSupported(int functionType) {
        return false;
    }

    public void callFunctionWithParamsCallBack(Activity activity, int functionType, final BaseCallBack callBack) {
        QuickSDK.post(() -> callBack.onFailed("function " + functionType + " not supported"));
    }
}

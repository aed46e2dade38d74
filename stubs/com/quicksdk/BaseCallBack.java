// Stand-in for the channel SDK's generic callback (the channel's sign-in and billing SDK).
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}

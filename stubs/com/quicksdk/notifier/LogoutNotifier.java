// Stand-in for the channel SDK's logout result notifier (the channel's sign-in and billing SDK).
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}

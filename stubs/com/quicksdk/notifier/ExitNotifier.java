// Stand-in for the channel SDK's exit result notifier (the channel's sign-in and billing SDK).
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}

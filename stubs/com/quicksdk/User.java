// Stand-in for the channel SDK's sign-in service (the channel's sign-in and billing SDK). Each
// login signs in a user it makes up for that login; only a test's own call changes the next
// answer.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    private int logins = 0;
    private boolean failNextLogin = false;
    private boolean emptyNextUid = false;
    private GameRoleInfo gameRoleInfo;
    private boolean isCreate;

    public static User getInstance() {
        return instance;
    }

    public void failNextLogin() {
        failNextLogin = true;
    }

    public void emptyNextUid() {
        emptyNextUid = true;
    }

    public void login(Activity activity) {
        final UserInfo user = new UserInfo();
        user.setUID(emptyNextUid ? "" : "user" + ++logins);
        user.setToken(UUID.randomUUID().toString());
        final boolean fail = failNextLogin;
        failNextLogin = false;
        emptyNextUid = false;
        QuickSDK.post(() -> {
            if (fail) {
                QuickSDK.getInstance().loginNotifier.onFailed("login failed", "sign-in refused");
            } else {
                QuickSDK.getInstance().loginNotifier.onSuccess(user);
            }
        });
    }

    public void logout(Activity activity) {
        QuickSDK.post(() -> QuickSDK.getInstance().logoutNotifier.onSuccess());
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        this.gameRoleInfo = roleInfo;
        this.isCreate = isCreate;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreate() {
        return isCreate;
    }
}

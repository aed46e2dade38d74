package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppActivity as Android does, with SDKHelper's first-made SDK and LuaHelper cleared, since
 * the test JVM keeps static state from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    /** The SDK SDKHelper made, or null to make it pick again on its next onCreate. */
    protected static Field sdk() throws Exception {
        Field sdk = SDKHelper.class.getDeclaredField("iGameSDK");
        sdk.setAccessible(true);
        return sdk;
    }

    @Before
    public void start() throws Exception {
        sdk().set(null, null);
        LuaHelper.appActivity = null;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Runs what was posted to the UI thread, then gives each call the Lua bridge was handed since the last look. */
    protected static List<String> lua() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        ShadowLog.clear();
        return calls;
    }

    /** Runs the task (and what it posts) where System.exit is refused, and says whether it was asked. */
    @SuppressWarnings("removal")
    protected static boolean exits(Runnable task) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            task.run();
            lua();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    protected void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    protected SharedPreferences engine() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }
}

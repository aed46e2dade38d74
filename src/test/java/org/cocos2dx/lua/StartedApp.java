package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
        // iGameSDK is private and static, so the Field is used with a null owner.
        Field sdk = SDKHelper.class.getDeclaredField("iGameSDK");
        sdk.setAccessible(true);
        return sdk;
    }

    @Before
    public void start() throws Exception {
        // The test JVM keeps statics, so the chosen SDK and LuaHelper's activity are reset before
        // each start.
        sdk().set(null, null);
        LuaHelper.appActivity = null;
        // setup() runs create, start and resume on the activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Runs what was posted to the UI thread, then gives each call the Lua bridge was handed since the last look. */
    protected static List<String> lua() {
        // Bridge calls posted to the UI thread run here so they show up in the log.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        // Clears every tag, QuickSDK included, so the next look sees only new calls.
        ShadowLog.clear();
        return calls;
    }

    /** Runs the task (and what it posts) where System.exit is refused, and says whether it was asked. */
    @SuppressWarnings("removal")
    protected static boolean exits(Runnable task) {
        SecurityManager before = System.getSecurityManager();
        // Only exit is refused; checkPermission allows everything else so the rest of the test
        // runs normally.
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
            // Runs posted tasks too, so an exit requested from the UI thread also counts.
            lua();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // The earlier manager is restored even when exit was refused.
            System.setSecurityManager(before);
        }
    }

    /** What a granted storage permission leads to: Lua's loadStorangeGet is called and LuaHelper starts. */
    protected void assertStorageChecked() {
        assertTrue(lua().get(0).startsWith("global loadStorangeGet "));
        assertTrue(engine().getBoolean("permissionchecked", false));
        assertSame(activity, LuaHelper.appActivity);
    }

    /** Real-name registration and the currency answer code 0 and release their ids, whatever the JSON. */
    protected static void assertRealNameAndCurrencyAnswer(String realNameParams, String currencyParams) {
        SDKHelper.realNameRegistration(realNameParams, 51);
        SDKHelper.getLocaleCurrency(currencyParams, 52);
        List<String> calls = lua();
        // For id 51: "call 51 {msg='',code=0.0,}" then "release 51".
        assertEquals(List.of("call 51 {msg='',code=0.0,}", "release 51"), calls.subList(0, 2));
        // The currency answered is ￥, with code 0.
        assertTrue(calls.get(2), calls.get(2).startsWith("call 52 {") && calls.get(2).contains("currency='￥',"));
        assertTrue(calls.get(2), calls.get(2).contains("code=0.0,"));
        assertEquals("release 52", calls.get(3));
    }

    protected void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    protected SharedPreferences engine() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }
}

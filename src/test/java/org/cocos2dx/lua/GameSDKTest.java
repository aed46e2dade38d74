/*
 * Rebuilds SDKHelper with the "normal" publish so that it creates GameSDK, then checks that
 * channel's login status, its storage-permission flow and its real-name and currency answers. The
 * static SDK is cleared first, because otherwise SDKHelper keeps the one the started AppActivity
 * already made.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The "normal" channel, which SDKHelper picks for that publish. */
public class GameSDKTest extends StartedApp {
    @Before
    public void normal() throws Exception {
        // Without this, onCreate would keep the HappilygameSDK built when the activity started,
        // and the class check below would fail.
        sdk().set(null, null);
        SDKHelper.onCreate(activity, null, "normal");
        assertSame(GameSDK.class, sdk().get(null).getClass());
    }

    @Test
    public void initSetsTheLoginStatus() {
        // The status is the string "0" before init and "1" after it.
        assertEquals("0", SDKHelper.getLoginStatue());
        SDKHelper.initSDK("{}");
        assertEquals("1", SDKHelper.getLoginStatue());
    }

    @Test
    public void storageIsAskedForUntilGrantedThenLuaHelperStarts() {
        // Unlike the other channel, this one asks for WRITE_EXTERNAL_STORAGE with code 1 when it
        // is missing, and tells Lua nothing yet.
        SDKHelper.showPermission();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertTrue(lua().isEmpty());
        assertNull(LuaHelper.appActivity);

        // A denial leaves LuaHelper unset; only a grant, passed through
        // AppActivity.onRequestPermissionsResult, sets it to the activity.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertNull(LuaHelper.appActivity);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertSame(activity, LuaHelper.appActivity);

        // Cleared so the next check is meaningful: when the permission is already held,
        // showPermission skips the request and reaches the checked state directly.
        LuaHelper.appActivity = null;
        grant(WRITE_EXTERNAL_STORAGE);
        SDKHelper.showPermission();
        assertStorageChecked();
    }

    @Test
    public void realNameAndCurrencyAnswer() {
        assertRealNameAndCurrencyAnswer("{}", "{\"userId\":\"u1\"}");
    }
}

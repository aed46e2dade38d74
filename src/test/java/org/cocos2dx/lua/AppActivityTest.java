/*
 * Checks that a normally started activity ends with HappilygameSDK chosen, privacy and storage
 * agreed in the engine preferences, and the build's package name.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppActivityTest extends StartedApp {
    @Test
    public void startPicksTheChannelSdkAndAgreesToPrivacyAndStorage() throws Exception {
        assertTrue(sdk().get(null) instanceof HappilygameSDK);
        assertEquals("agree", engine().getString("key_Privace", null));
        assertEquals("agree", engine().getString("storagePermission", null));
        assertEquals("com.hy.zzxyzkb7.quick", activity.getPackageName());
    }
}

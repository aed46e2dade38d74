package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class AppActivityTest extends StartedApp {
    @Test
    public void startPicksTheChannelSdkAndAgreesToPrivacyAndStorage() throws Exception {
        Field sdk = SDKHelper.class.getDeclaredField("iGameSDK");
        sdk.setAccessible(true);
        assertTrue(sdk.get(null) instanceof HappilygameSDK);
        assertEquals("agree", engine().getString("key_Privace", null));
        assertEquals("agree", engine().getString("storagePermission", null));
        assertEquals("com.hy.zzxyzkb7.quick", activity.getPackageName());
    }
}

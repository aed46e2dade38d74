/*
 * Checks the channel SDK chosen by the started AppActivity, called through the static SDKHelper
 * entry points that the Lua game uses: init, login, logout, account switch, role submission,
 * payment, privacy, exit and lifecycle forwarding. addSDKNotifiers registers a notifier type
 * followed by success and failure callback ids (for example 3, 41, 42 for payment). Each answer is
 * then read from the logged Lua bridge calls. The QuickSDK User and Payment singletons can be told
 * to fail the next login, empty the next uid or pay the next order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

/** The channel SDK's jobs, called through SDKHelper as the Lua game calls them. */
public class HappilygameSDKTest extends StartedApp {
    /**
     * Role JSON in a loose style with unquoted keys and single quotes, left unclosed so that a
     * test can append the brace alone or drop a field first.
     */
    private static final String ROLE = "{roleId:'r1',roleName:'Hero',roleLv:'12',serverId:'s1',serverName:'One',"
            + "vipLv:'3',creatTime:'1700000000',partyName:'Guild',partyId:'p1',isCreate:true,balance:'50',power:'900'";
    /**
     * Order JSON, left open for the same reason; money is a number, and object becomes the extras
     * given back to Lua.
     */
    private static final String ORDER = "{goodsId:'g1',goodsName:'Gems',goodsDes:'60 gems',cpOrderId:'c1',money:6.5,object:'obj'";

    /**
     * Registers the init callbacks, runs init and drains its Lua call, so a test sees only the
     * answers to its own calls.
     */
    private void init() {
        SDKHelper.addSDKNotifiers(4, 11, 12);
        SDKHelper.initSDK("{}");
        lua();
    }

    @Test
    public void initReportsSuccessOnceAndStartsTheSensor() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SDKHelper.addSDKNotifiers(4, 11, 12);
        assertEquals("0", SDKHelper.getLoginStatue());

        // The first init calls success id 11 with an empty argument, sets the status to "1" and
        // registers one accelerometer listener.
        SDKHelper.initSDK("{}");
        assertEquals(List.of("call 11 "), lua());
        assertEquals("1", SDKHelper.getLoginStatue());
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // A second init reports nothing, so success reaches Lua only once.
        SDKHelper.initSDK("{}");
        assertTrue(lua().isEmpty());
    }

    @Test
    public void loginGivesTheUserToLuaAndRetriesAnEmptyUid() {
        init();
        SDKHelper.addSDKNotifiers(1, 21, 22);
        SDKHelper.login("{}");
        String success = lua().get(0);
        assertTrue(success, success.startsWith("call 21 {"));
        // The userid is "user" followed by digits and the channel is the number 1.0. The token is
        // 36 hex digits and dashes, which is the shape of a UUID.
        assertTrue(success, success.matches(".*userid='user\\d+',.*") && success.contains("channel=1.0,"));
        assertTrue(success, success.matches(".*token='[-0-9a-f]{36}',.*"));

        // A refused sign-in goes to failure id 22 with a message and the SDK's trace.
        User.getInstance().failNextLogin();
        SDKHelper.login("{}");
        String failure = lua().get(0);
        assertTrue(failure, failure.startsWith("call 22 {") && failure.contains("message='login failed',"));
        assertTrue(failure, failure.contains("trace='sign-in refused',"));

        // An empty uid is retried, so Lua still sees exactly one success, and it carries a
        // non-empty userid.
        User.getInstance().emptyNextUid();
        SDKHelper.login("{}");
        List<String> calls = lua();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("call 21 {") && !calls.get(0).contains("userid='',"));
    }

    @Test
    public void logoutAndSwitchAccountReachLua() {
        init();
        SDKHelper.addSDKNotifiers(1, 21, 22);
        SDKHelper.addSDKNotifiers(2, 31, 32);
        SDKHelper.logout("{}");
        assertEquals(List.of("call 31 success"), lua());

        UserInfo user = new UserInfo();
        user.setUID("u9");
        user.setToken("t9");
        // A switch first reports logout on id 31 and then a login success on 21. That login answer
        // uses the capitalised keys UserID and Token, not the lower-case userid and token of a
        // normal login.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(user);
        List<String> calls = lua();
        assertEquals("call 31 success", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("call 21 {"));
        assertTrue(calls.get(1), calls.get(1).contains("UserID='u9',") && calls.get(1).contains("Token='t9',"));
        assertTrue(calls.get(1), calls.get(1).contains("channel=1.0,"));
    }

    @Test
    public void submittedRoleIsHandedToTheSdkWhole() {
        init();
        // Every role field is copied into the SDK's GameRoleInfo, and isCreate is passed on.
        SDKHelper.submmitData(ROLE + "}");
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertTrue(User.getInstance().isCreate());
        assertEquals("r1", role.getGameRoleID());
        assertEquals("Hero", role.getGameRoleName());
        assertEquals("12", role.getGameUserLevel());
        assertEquals("One", role.getServerName());
        assertEquals("900", role.getGameRolePower());

        // A role without power is refused as a whole: the stored role still has r1 and Hero.
        SDKHelper.submmitData(ROLE.replace("r1", "r2").replace(",power:'900'", "") + "}");
        assertEquals("r1", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertEquals("Hero", User.getInstance().getGameRoleInfo().getGameRoleName());
    }

    @Test
    public void payIsAnsweredUnpaidUnlessPaidAndNeedsEveryField() {
        init();
        SDKHelper.addSDKNotifiers(3, 41, 42);
        SDKHelper.submmitData(ROLE + "}");
        // With no payNext, the order goes to failure id 42 as not paid; the count is 1 and the
        // amount is 6.5, taken from money.
        SDKHelper.pay(ORDER + "}");
        OrderInfo order = Payment.getInstance().getOrderInfo();
        assertEquals(1, order.getCount());
        assertEquals(6.5, order.getAmount(), 0);
        assertEquals("g1", order.getGoodsID());
        assertEquals("c1", order.getCpOrderID());
        // Payment gets the same role object that was submitted, not a copy.
        assertSame(User.getInstance().getGameRoleInfo(), Payment.getInstance().getGameRoleInfo());
        String unpaid = lua().get(0);
        assertTrue(unpaid, unpaid.startsWith("call 42 {") && unpaid.contains("cpOrderID='c1',"));
        assertTrue(unpaid, unpaid.contains("message='not paid',") && unpaid.contains("trace="));

        // payNext makes only the next payment succeed; it is answered on 41 with the extras and a
        // UUID-shaped sdkOrderID.
        Payment.getInstance().payNext();
        SDKHelper.pay(ORDER + "}");
        String paid = lua().get(0);
        assertTrue(paid, paid.startsWith("call 41 {") && paid.contains("cpOrderID='c1',"));
        assertTrue(paid, paid.contains("extrasParams='obj',") && paid.matches(".*sdkOrderID='[-0-9a-f]{36}',.*"));
        Payment.getInstance().payNext();
        // Extras holding a quote, a backslash and a newline come back escaped for a Lua
        // single-quoted string, as Bo\'s \\ pack\n.
        SDKHelper.pay(ORDER.replace("'obj'", "\"Bo's \\\\ pack\\n\"") + "}");
        String quoted = lua().get(0);
        assertTrue(quoted, quoted.contains("extrasParams='Bo\\'s \\\\ pack\\n',"));

        order = Payment.getInstance().getOrderInfo();
        // An order without object never reaches Payment: the stored order is unchanged and Lua
        // hears nothing.
        SDKHelper.pay(ORDER.replace("c1", "c2").replace(",object:'obj'", "") + "}");
        assertSame(order, Payment.getInstance().getOrderInfo());
        assertTrue(lua().isEmpty());
    }

    @Test
    public void realNameAndCurrencyAnswerEvenForMalformedJson() {
        // Here the real-name params are valid JSON and the currency params are not, yet both still
        // answer code 0.
        assertRealNameAndCurrencyAnswer("{\"userId\":\"u1\"}", "not json");
    }

    @Test
    public void agreedPrivacyIsStored() {
        // Removed first because start-up already stored agree, so the assertion shows that
        // callSDKPrivace writes it.
        engine().edit().remove("key_Privace").commit();
        SDKHelper.callSDKPrivace("");
        lua();
        assertEquals("agree", engine().getString("key_Privace", null));
    }

    @Test
    public void confirmedExitEndsTheProcess() {
        init();
        // A confirmed exit ends in System.exit, which exits catches, and in the process being
        // killed.
        assertTrue(exits(() -> SDKHelper.exitGame("")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void activityCallbacksReachTheSdk() {
        // The SDK logs each lifecycle call under the QuickSDK tag. Setup gives onCreate, onStart
        // and onResume, and the restart repeats onStart and onResume after onRestart.
        activity.onActivityResult(7, -1, null);
        controller.newIntent(new Intent("again")).pause().stop().restart().resume().destroy();
        List<String> sdk = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDK")) {
            sdk.add(item.msg);
        }
        assertEquals(List.of("onCreate", "onStart", "onResume", "onActivityResult 7 -1", "onNewIntent again",
                "onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy"), sdk);
    }

    @Test
    public void bundleIdAndChannel() {
        assertEquals("com.hy.zzxyzkb7.quick", SDKHelper.getBundleID());
        // This channel's publish channel is the empty string, and openChannelFunc("share") sends
        // nothing to Lua.
        assertEquals("", SDKHelper.getPubChannel());
        SDKHelper.openChannelFunc("share");
        assertTrue(lua().isEmpty());
    }
}

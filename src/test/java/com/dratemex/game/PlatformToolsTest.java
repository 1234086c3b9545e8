/*
 * Robolectric tests for PlatformTools, AppActivity and DeviceInfo, each starting a fresh
 * AppActivity. Most tests check two logs: script calls recorded under the bridge's tag, which
 * scripts() collects after a latch queued on the engine view, and SDK calls recorded under
 * SDKManager's tag. The shared SDK singleton's pay result and exit flag are changed inside some
 * tests and reset after every test. Script payloads are parsed by stripping the notification
 * prefix and the closing quote and parenthesis.
 */
package com.dratemex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.ewan.supersdk.openapi.SDKManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ol.iyagame.syds.ewan.ExitTrap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformToolsTest {

    /**
     * Every script call that carries a notification starts with this text.
     */
    private static final String SEND = PlatformTools.SendNotificationGlobal + "(";

    /**
     * The same singleton is used in every test, which is why resetSdk puts its state back.
     */
    private final SDKManager sdk = SDKManager.getInstance();
    private AppActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @After
    public void resetSdk() {
        // PAY_FAILED is the starting result the payment test relies on for its first call, which
        // expects onPayFail.
        sdk.setPayResult(SDKManager.PAY_FAILED);
        sdk.setExitGame(false);
    }

    /** What the script received, once the engine has run every event queued so far. */
    private static List<String> scripts() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
        // The 5-second limit makes a stalled engine fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return messages(Cocos2dxJavascriptJavaBridge.TAG);
    }

    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    private static JSONObject payload(String script, String event) throws Exception {
        String head = SEND + "'" + event + "','";
        // For SEND + "'appId','{\"a\":1}')", the substring starts after the head and drops the
        // last two characters, leaving {"a":1}.
        assertTrue(script, script.startsWith(head) && script.endsWith("')"));
        return new JSONObject(script.substring(head.length(), script.length() - 2));
    }

    @Test
    public void gameStartHoldsTheEngineViewAndHandsOnTheBackKey() throws Exception {
        assertSame(activity, PlatformTools.mainActive);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        // Both the key-down and key-up events are sent, because the activity handles Back when the
        // key comes up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(SEND + "'onBackPressed')"), scripts());
        // AppActivity's onBackPressed hands Back to PlatformTools without calling super, so the
        // activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void initSdkSendsInitSucThenTheAppId() throws Exception {
        PlatformTools.initSdk();
        List<String> scripts = scripts();
        assertEquals(SEND + "'onInitSuc')", scripts.get(0));
        JSONObject appId = payload(scripts.get(1), "appId");
        // Both values come from the app's meta-data.
        assertEquals("YOUR_APP_ID", appId.getString("appId"));
        assertEquals("10000", appId.getString("sdk_channel_id"));
    }

    @Test
    public void initWithoutAppIdFailsOnce() throws Exception {
        // Removes APP_ID from the installed package's meta-data, which makes getMetaData return
        // null, as the next line confirms.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("APP_ID");
        assertNull(PlatformTools.getMetaData("APP_ID"));
        PlatformTools.initSdk();
        // One failure event, whose message names all three required values.
        assertEquals(List.of(SEND + "'onInitFail','app id, sign key and packet id are required')"), scripts());
    }

    @Test
    public void loginSendsTheUserAndSwitchAccountLogsOut() throws Exception {
        PlatformTools.initSdk();
        scripts();
        // Drops init's script calls from the log, so the login payload is at index 0.
        ShadowLog.clear();
        PlatformTools.login();
        JSONObject user = payload(scripts().get(0), "onLoginSuc");
        // Exactly seven keys; any extra or missing field fails the test.
        assertEquals(7, user.length());
        assertTrue(user.getString("openid").startsWith("guest"));
        assertEquals(user.getString("openid"), user.getString("sdkUid"));
        assertEquals(32, user.getString("sign").length());
        // The timestamp is sent as a string, not a number.
        assertTrue(user.get("timestamp") instanceof String);
        assertEquals(0, user.getInt("isauthoriza"));
        assertEquals("1", user.getString("areaid"));
        assertTrue(user.getString("token").length() > 0);
        PlatformTools.switchAccount();
        // Index 1 because the log still holds the login event at index 0.
        assertEquals(SEND + "'onLogout')", scripts().get(1));
    }

    @Test
    public void payBuildsTheOrderAndReportsEachOutcome() throws Exception {
        PlatformTools.pay("o1", "p1", "元宝", "s1", "S1", "r1", "R1", 35, 2, "sig", "6");
        // The SDK log shows extend set to the order number, productCount 1 and amount 6 taken from
        // the last argument.
        assertEquals(List.of("pay OrderInfo{amount=6, productName=元宝, productCount=1, productId=p1, orderNo=o1, "
                + "sign=sig, extend=o1, roleInfo=RoleInfo{serverId=s1, serverName=S1, roleId=r1, roleName=R1, "
                + "roleLevel=35, roleVipLevel=2}}"), messages(SDKManager.TAG));
        sdk.setPayResult(SDKManager.PAY_COMPLETED);
        PlatformTools.pay("o2", "p1", "元宝", "s1", "S1", "r1", "R1", 35, 2, "sig", "6");
        sdk.setPayResult(SDKManager.PAY_CANCELED);
        PlatformTools.pay("o3", "p1", "元宝", "s1", "S1", "r1", "R1", 35, 2, "sig", "6");
        // The three results FAILED, COMPLETED and CANCELED map in call order to onPayFail with
        // 'unpaid', onPaySuc and onPayCancel.
        assertEquals(List.of(SEND + "'onPayFail','unpaid')", SEND + "'onPaySuc')", SEND + "'onPayCancel')"), scripts());
    }

    @Test
    public void reportGameInfoHandsTheRoleToTheSdk() {
        PlatformTools.reportGameInfo(3, "s1", "S1", "r1", "R1", 35, 2, "levelup");
        assertEquals(List.of("reportGameInfo GameInfo{eventType=3, roleInfo=RoleInfo{serverId=s1, serverName=S1, "
                + "roleId=r1, roleName=R1, roleLevel=35, roleVipLevel=2}, extend=levelup}"), messages(SDKManager.TAG));
    }

    @Test
    public void exitAsksTheScriptOrEndsTheGame() throws Exception {
        PlatformTools.reqShowExitDialog();
        // With the exit flag false, the choice goes to the script.
        assertEquals(List.of(SEND + "'onGameExit')"), scripts());
        sdk.setExitGame(true);
        // With the exit flag true, the request ends the game: the next two checks show the
        // activity finishing and the SDK being released for it.
        assertTrue(ExitTrap.exits(PlatformTools::reqShowExitDialog));
        assertTrue(activity.isFinishing());
        assertEquals(List.of("releaseSDK com.dratemex.game.AppActivity"), messages(SDKManager.TAG));
    }

    @Test
    public void clipboardGetsTheText() {
        PlatformTools.setClipboardData("邀请码 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Checks that non-ASCII text survives the clipboard round trip.
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void appInfoAndMetaData() throws Exception {
        PlatformTools.getAppInfo();
        JSONObject info = payload(scripts().get(0), "appInfo");
        assertEquals("10000", info.getString("packet_id"));
        assertEquals("1.0.0", info.getString("app_init_version"));
        assertEquals("YOUR_SHUSHU_APP_ID", info.getString("shushu_app_id"));
        assertEquals("1.0.10", info.getString("client_version"));
        assertEquals("安卓", info.getString("platform"));
        // device_model is empty because READ_PHONE_STATE is not granted in this test.
        assertEquals(DeviceInfo.ZERO_MAC, info.getString("mac"));
        assertEquals("", info.getString("device_model"));
        assertEquals("YOUR_SIGN_KEY", PlatformTools.getMetaData("SIGN_KEY"));
        assertNull(PlatformTools.getMetaData("NO_SUCH_KEY"));
    }

    @Test
    public void scriptArgumentsAreEscapedAndRunOnTheEngine() throws Exception {
        // Called from a separate thread, so the call still has to reach the script through the
        // engine's queue.
        Thread caller = new Thread(() -> PlatformTools.runJavaScriptFunc("f", Arrays.asList("it's", "a\\b", "l1\nl2\r", null)));
        caller.start();
        caller.join();
        // Quotes become \', backslashes \\, newline \n, carriage return \r, and a null argument
        // becomes the text 'null'.
        assertEquals(List.of("f('it\\'s','a\\\\b','l1\\nl2\\r','null')"), scripts());
        // The GameTag log has two spaces before the function name.
        assertEquals(List.of("runJavaScriptFunc  f"), messages(PlatformTools.GameTag));
    }

    @Test
    public void deviceInfoReadsPermissionsAndNetwork() {
        // Returns an empty string while the phone-state permission is missing.
        assertEquals("", DeviceInfo.getIMEI(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865000000000001");
        // Once permission is granted, getDeviceModel returns the telephony device id.
        assertEquals("865000000000001", DeviceInfo.getDeviceModel(activity));
        assertEquals(164, DeviceInfo.getAppVersionCode(activity));
        assertEquals("1.0.10", DeviceInfo.getClientVersion(activity));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, DeviceInfo.getModel());
        assertEquals("", DeviceInfo.getOAID(activity));
        assertEquals("安卓", DeviceInfo.getPlatForm());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WiFi", DeviceInfo.getNetType(activity));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(20);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 20, true, NetworkInfo.State.CONNECTED));
        // Network type 20 on a mobile connection reads as 5G.
        assertEquals("5G", DeviceInfo.getNetType(activity));
        shadowOf(cm).setActiveNetworkInfo(null);
        // Having no active network gives the no-network text.
        assertEquals("无网络", DeviceInfo.getNetType(activity));
    }

    /**
     * Static, because the server handler and the stream handler both read these values.
     */
    private static int cityJsonPort;
    /**
     * volatile, because the server thread reads what the test thread writes.
     */
    private static volatile String cityJson;

    @Test
    public void getIpReadsThePublicAddressFromTheCityJson() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = cityJson.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        cityJsonPort = server.getAddress().getPort();
        // The address service is out of reach here: https goes to the loopback server instead.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // getFile keeps both the path and the query of the original URL.
                return new URL("http", "127.0.0.1", cityJsonPort, url.getFile()).openConnection();
            }
        });
        try {
            cityJson = "var returnCitySN = {\"cip\": \"203.0.113.7\", \"cname\": \"CN\"};";
            assertEquals("203.0.113.7", DeviceInfo.getIp());
            cityJson = "<html>portal login</html>";
            // An answer with no address in it gives "none".
            assertEquals("none", DeviceInfo.getIp());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }
}

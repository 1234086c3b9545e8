/*
 * Checks the demo activity against the platform singleton. Each test builds the activity through
 * start(), clicks views by id, and reads back toasts, view visibility and the messages the
 * platform logs under its tag. Platform switches that the screen reads while being built are set
 * before start(). resetPlatform restores them after every test, because the singleton outlives
 * each test. Timed steps are driven by idling the paused main looper for an exact duration.
 */
package com.example.supersdk210.aligames.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ewan.supersdk.open.SuperPlatform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ol.iyagame.syds.ewan.ExitTrap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SuperPlatform platform = SuperPlatform.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The platform singleton lives for the whole JVM, so without this reset a switch set by one
     * test would change the screens of the tests after it.
     */
    @After
    public void resetPlatform() {
        platform.setHasPlatform(true);
        platform.setHasSwitchAccount(true);
        platform.setPayResult(SuperPlatform.PAY_FAILED);
        platform.setDirectExit(false);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so clicking a view with no
        // handler fails the test.
        assertTrue(view(id).performClick());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> platformLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SuperPlatform.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void assertShown(int visibleId, int... goneIds) {
        assertEquals(View.VISIBLE, view(visibleId).getVisibility());
        for (int id : goneIds) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
    }

    @Test
    public void startInitsAndShowsTheLoginButton() {
        start();
        assertEquals("初始化成功！", toast());
        assertShown(R.id.right_side, R.id.super_cp_account_arrow, R.id.splash);
        // setup() logs these calls while the activity is created, so both are already in the log
        // before any click.
        assertTrue(platformLog().containsAll(List.of("commonApi1 com.example.supersdk210.aligames.demo.MainActivity",
                "onCreate com.example.supersdk210.aligames.demo.MainActivity")));
    }

    @Test
    public void loginShowsLoadingThenTheContentAfterFiveSeconds() {
        start();
        click(R.id.right_side);
        assertEquals("登入成功\n加载数据角色！", toast());
        assertShown(R.id.super_cp_account_arrow, R.id.right_side, R.id.splash);
        assertEquals("模拟加载数据角色中，请稍候...", ((TextView) view(R.id.super_splash_iv)).getText().toString());
        // The content appears at exactly five seconds: at 4900 ms it is still gone, and 100 ms
        // more makes it visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.GONE, view(R.id.splash).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertShown(R.id.splash, R.id.right_side, R.id.super_cp_account_arrow);
    }

    @Test
    public void platformEntryOpensThePlatform() {
        start();
        click(R.id.icon);
        assertTrue(platformLog().get(platformLog().size() - 1).startsWith("enterPlatform"));
    }

    @Test
    public void unavailableFeaturesAreMarkedGreyAndUnclickable() {
        // This has to be set before start(), since the buttons are labelled and disabled while the
        // screen is built.
        platform.setHasPlatform(false);
        start();
        for (int id : new int[]{R.id.icon, R.id.status_bar_latest_event_content}) {
            Button button = (Button) view(id);
            assertTrue(button.getText().toString().endsWith("(不可用状态)"));
            assertEquals(Color.GRAY, button.getCurrentTextColor());
            assertFalse(button.isClickable());
        }
        // The switch-account button stays clickable because only the platform switch was turned
        // off.
        assertTrue(view(R.id.super_setting_update_enable_rb).isClickable());
    }

    @Test
    public void switchAccountReloadsTheContent() {
        start();
        click(R.id.right_side);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(R.id.super_setting_update_enable_rb);
        assertEquals("切换帐号成功\n先释放旧角色，再重新加载游戏角色！", toast());
        assertEquals("模拟重新加载数据角色中，请稍候...", ((TextView) view(R.id.super_splash_iv)).getText().toString());
        assertShown(R.id.super_cp_account_arrow, R.id.splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertShown(R.id.splash, R.id.super_cp_account_arrow);
    }

    @Test
    public void payChecksThePriceAndToastsEachOutcome() {
        start();
        EditText price = (EditText) view(R.id.super_content_tv);
        // An empty price, a non-number and zero are each rejected with the same toast. The log
        // check below shows that none of them reached the platform's pay call.
        for (String wrong : new String[]{"", "six", "0"}) {
            price.setText(wrong);
            click(R.id.super_content_bg);
            assertEquals(wrong, "支付金额有误！", toast());
        }
        assertFalse(String.join("\n", platformLog()).contains("pay "));
        price.setText("6");
        click(R.id.super_content_bg);
        // The failure toast comes from the PAY_FAILED default that resetPlatform leaves in place.
        assertEquals("支付失败！", toast());
        assertTrue(platformLog().contains("pay PayInfo{price=6, serverId=1, productName=元宝, productNumber=60, order=20130412191122-002-002}"));
        platform.setPayResult(SuperPlatform.PAY_COMPLETED);
        click(R.id.super_content_bg);
        assertEquals("支付成功！", toast());
        platform.setPayResult(SuperPlatform.PAY_CANCELED);
        click(R.id.super_content_bg);
        assertEquals("支付取消！", toast());
    }

    @Test
    public void roleButtonsHandDataToThePlatform() {
        start();
        click(R.id.fill);
        click(R.id.fill_horizontal);
        List<String> log = platformLog();
        assertTrue(log.contains("collectData CollectInfo{dataType=2, serverId=1, serverName=益玩测试服, roleId=12000, roleName=superSdkDemo测试, roleLevel=0, extend=create role}"));
        assertTrue(log.contains("collectData CollectInfo{dataType=1, serverId=1, serverName=益玩测试服, roleId=12000, roleName=superSdkDemo测试, roleLevel=119, extend=login role}"));
    }

    @Test
    public void bindRoleThenShareThenShake() {
        start();
        click(R.id.bottom);
        assertEquals("绑定成功", toast());
        // A second bind reports the role as already bound instead of binding again.
        click(R.id.bottom);
        assertEquals("角色已绑定", toast());
        click(R.id.super_cp_account_type_rg);
        assertEquals("分享成功", toast());
        click(R.id.super_cp_account_bar);
        click(R.id.super_step2_tv);
        assertTrue(platformLog().containsAll(List.of("registerShareShake 1 1234567890", "unregisterShareShake true")));
    }

    @Test
    public void exitDialogCancelStaysAndConfirmEnds() {
        start();
        click(R.id.icon_group);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏自带退出框", shadowOf(dialog).getTitle().toString());
        // The neutral button dismisses the dialog; idling the looper lets the dismissal take
        // effect before the checks.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != dialog && second.isShowing());
        // Confirming calls System.exit; ExitTrap turns that into a caught error, so the test JVM
        // keeps running and can check the ending below.
        assertTrue(ExitTrap.exits(() -> {
            second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(activity.isFinishing());
        assertTrue(platformLog().contains("exit com.example.supersdk210.aligames.demo.MainActivity"));
        // Ending the game also starts a home-category intent, which Robolectric records instead of
        // launching.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void directExitEndsWithoutDialog() {
        // With direct exit the exit button ends the app at once, so no dialog is ever created.
        platform.setDirectExit(true);
        start();
        assertTrue(ExitTrap.exits(() -> click(R.id.icon_group)));
        assertTrue(activity.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lifecycleIsHandedToThePlatform() {
        start();
        controller.pause().stop().restart().resume().newIntent(new Intent("x")).pause().stop().destroy();
        List<String> log = platformLog();
        // Lifecycle messages logged during setup come first, so the seven-message check starts at
        // the first onStart. The later newIntent, pause, stop and destroy steps leave onDestroy as
        // the final message.
        int at = log.indexOf("onStart");
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume"),
                log.subList(at, at + 7));
        assertTrue(log.contains("onNewIntent Intent { act=x }"));
        assertEquals("onDestroy", log.get(log.size() - 1));
    }
}

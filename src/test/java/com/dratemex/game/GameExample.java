/*
 * Robolectric run that starts AppActivity and drives PlatformTools through init, login, app info,
 * a payment and the exit request. It then waits on a latch queued on the engine view behind those
 * calls and prints every script call logged under the bridge's tag.
 */
package com.dratemex.game;

import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game, plays the script's calls, and prints what the script receives: mvn test -Dtest=GameExample */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        PlatformTools.initSdk();
        PlatformTools.login();
        PlatformTools.getAppInfo();
        // Arguments in order: order number, product id, product name, server id, server name, role
        // id, role name, role level 10, VIP level 0, sign, and amount 6.
        PlatformTools.pay("order-1", "gem60", "元宝", "1", "S1", "r1", "Hero", 10, 0, "sign", "6");
        PlatformTools.reqShowExitDialog();
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
        // No timeout here, so this waits forever if the engine never runs the queued event.
        done.await();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println("script <- " + item.msg);
        }
    }
}

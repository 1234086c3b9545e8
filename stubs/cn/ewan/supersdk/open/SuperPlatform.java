/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open), a sign-in and billing service that no
 * registry serves. Only the members that the demo screen calls; see README.md.
 * It signs in guest users, answers every payment as unpaid unless a test sets another outcome,
 * and logs the calls that have nothing to answer under the tag "SuperPlatform".
 */
package cn.ewan.supersdk.open;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class SuperPlatform {

    public static final String TAG = "SuperPlatform";

    public static final int PAY_FAILED = 0;
    public static final int PAY_COMPLETED = 1;
    public static final int PAY_CANCELED = 2;

    private static SuperPlatform instance;

    private boolean hasPlatform = true;
    private boolean hasSwitchAccount = true;
    private boolean directExit;
    private int payResult = PAY_FAILED;
    private int guestCount;
    private SuperLogin user;
    private SuperLoginListener loginListener;
    private SuperShareListener shakeListener;
    private final Set<String> boundRoles = new HashSet<>();

    public static synchronized SuperPlatform getInstance() {
        if (instance == null) {
            instance = new SuperPlatform();
        }
        return instance;
    }

    /** For tests: the outcome of the next payments (PAY_FAILED unless a test sets another). */
    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    /** For tests: logout answers onGameExit instead of onGamePopExitDialog. */
    public void setDirectExit(boolean directExit) {
        this.directExit = directExit;
    }

    /** For tests: whether the platform has an entry point. */
    public void setHasPlatform(boolean hasPlatform) {
        this.hasPlatform = hasPlatform;
    }

    /** For tests: whether account switching is supported. */
    public void setHasSwitchAccount(boolean hasSwitchAccount) {
        this.hasSwitchAccount = hasSwitchAccount;
    }

    public void commonApi1(Activity activity) {
        Log.i(TAG, "commonApi1 " + activity.getLocalClassName());
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getLocalClassName());
    }

    public void init(Activity activity, InitInfo info, SuperInitListener listener) {
        if (TextUtils.isEmpty(info.appId) || TextUtils.isEmpty(info.signKey)
                || TextUtils.isEmpty(info.packetId)) {
            listener.onFail("app id, sign key and packet id are required");
            return;
        }
        listener.onSuccess();
    }

    public void login(Activity activity, SuperLoginListener listener) {
        loginListener = listener;
        user = newGuest();
        listener.onLoginSuccess(user);
    }

    private SuperLogin newGuest() {
        guestCount++;
        return new SuperLogin("guest" + System.currentTimeMillis() + guestCount, "游客" + guestCount);
    }

    public boolean isHasPlatform() {
        return hasPlatform;
    }

    public void enterPlatform(Activity activity) {
        Log.i(TAG, "enterPlatform " + (user == null ? "no user" : user.getOpenId()));
    }

    public boolean isHasSwitchAccount() {
        return hasSwitchAccount;
    }

    public void switchAccount(Activity activity) {
        if (loginListener == null) {
            Log.i(TAG, "switchAccount: nobody signed in");
            return;
        }
        user = newGuest();
        loginListener.onSwitchAccountSuccess(user);
    }

    public void pay(Activity activity, PayInfo payInfo, SuperPayListener listener) {
        Log.i(TAG, "pay " + payInfo);
        if (payResult == PAY_COMPLETED) {
            listener.onComplete();
        } else if (payResult == PAY_CANCELED) {
            listener.onCancel();
        } else {
            listener.onFail("unpaid");
        }
    }

    public void collectData(Activity activity, CollectInfo collectInfo) {
        Log.i(TAG, "collectData " + collectInfo);
    }

    public void bindRole(Activity activity, SuperRoleBindInfo info, SuperRoleBindListener listener) {
        if (boundRoles.add(info.serverId + "/" + info.roleName)) {
            listener.bindSuccess();
        } else {
            listener.roleHasBinded();
        }
    }

    public void enterShareBoardView(Activity activity, int type, String content, SuperShareListener listener) {
        Log.i(TAG, "enterShareBoardView " + type + " " + content);
        listener.onSuccess();
    }

    public void registerShareShake(Activity activity, int type, String content, SuperShareListener listener) {
        Log.i(TAG, "registerShareShake " + type + " " + content);
        shakeListener = listener;
    }

    public void unregisterShareShake(Activity activity) {
        Log.i(TAG, "unregisterShareShake " + (shakeListener != null));
        shakeListener = null;
    }

    public void logout(Activity activity, SuperLogoutListener listener) {
        user = null;
        if (directExit) {
            listener.onGameExit();
        } else {
            listener.onGamePopExitDialog();
        }
    }

    public void exit(Activity activity) {
        Log.i(TAG, "exit " + activity.getLocalClassName());
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }
}

/*
 * Stand-in for the newer SDK API (cn.ewan.supersdk.openapi), a sign-in and billing service that
 * no registry serves. Only the members that the game bridge calls; see README.md.
 * It signs in guest users, answers every payment as unpaid unless a test sets another outcome,
 * and logs the calls that have nothing to answer under the tag "SDKManager".
 */
package cn.ewan.supersdk.openapi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class SDKManager {

    public static final String TAG = "SDKManager";

    public static final int PAY_FAILED = 0;
    public static final int PAY_COMPLETED = 1;
    public static final int PAY_CANCELED = 2;

    public static final int ERROR_INIT_CONFIG = 1001;
    public static final int ERROR_UNPAID = 2001;

    private static SDKManager instance;

    private InitConfig config;
    private UserData user;
    private LoginCallback loginCallback;
    private int payResult = PAY_FAILED;
    private boolean exitGame;

    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /** For tests: the outcome of the next payments (PAY_FAILED unless a test sets another). */
    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    /** For tests: exit answers onExitGame instead of onShowExitDialog. */
    public void setExitGame(boolean exitGame) {
        this.exitGame = exitGame;
    }

    public void init(Activity activity, InitConfig config, InitCallback callback) {
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.signKey)
                || TextUtils.isEmpty(config.packetId)) {
            callback.onInitFailed(new ErrorInfo(ERROR_INIT_CONFIG, "app id, sign key and packet id are required"));
            return;
        }
        this.config = config;
        callback.onInitSuccess(new InitData());
    }

    public void login(Activity activity, LoginCallback callback) {
        loginCallback = callback;
        String openId = "guest" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        String token = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis() / 1000;
        String signKey = config == null ? "" : config.signKey;
        user = new UserData(openId, token, timestamp, md5(openId + token + timestamp + signKey), false, "1");
        callback.onLoginSuccess(user);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void pay(Activity activity, OrderInfo orderInfo, PaymentCallback callback) {
        Log.i(TAG, "pay " + orderInfo);
        if (payResult == PAY_COMPLETED) {
            callback.onPaymentCompleted();
        } else if (payResult == PAY_CANCELED) {
            callback.onPaymentCanceled();
        } else {
            callback.onPaymentFailed(new ErrorInfo(ERROR_UNPAID, "unpaid"));
        }
    }

    public void reportGameInfo(Activity activity, GameInfo gameInfo) {
        Log.i(TAG, "reportGameInfo " + gameInfo);
    }

    public boolean isUserCenterSupported(Activity activity) {
        return false;
    }

    public void enterUserCenter(Activity activity, RoleInfo roleInfo) {
        Log.i(TAG, "enterUserCenter " + roleInfo);
    }

    public boolean isSwitchAccountSupported(Activity activity) {
        return true;
    }

    public void logout(Activity activity) {
        user = null;
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }

    public void exit(Activity activity, ExitCallback callback) {
        if (exitGame) {
            callback.onExitGame();
        } else {
            callback.onShowExitDialog();
        }
    }

    public void releaseSDK(Activity activity) {
        Log.i(TAG, "releaseSDK " + activity.getLocalClassName());
    }

    public String getAppId() {
        return config == null ? null : config.appId;
    }

    public String getChannelId() {
        return config == null ? null : config.packetId;
    }

    public String getSdkUniqueId() {
        return user == null ? null : user.getOpenId();
    }
}

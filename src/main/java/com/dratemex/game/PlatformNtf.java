/*
 * Event names passed as the first argument to the JavaScript notifier in PlatformTools, one for
 * each SDK outcome (init, login, pay, logout, switch, exit, back press), plus the appId and
 * appInfo payload tags; changing a value changes the name that the script receives.
 */
package com.dratemex.game;

public class PlatformNtf {
    public static final String APP_ID = "appId";
    public static final String APP_INFO = "appInfo";
    public static final String ON_LOGIN_SUC = "onLoginSuc";
    public static final String ON_LOGIN_FAIL = "onLoginFail";
    public static final String ON_LOGIN_CANCEL = "onLoginCancel";
    public static final String ON_PAY_SUC = "onPaySuc";
    public static final String ON_PAY_FAIL = "onPayFail";
    public static final String ON_PAY_CANCEL = "onPayCancel";
    public static final String ON_GAME_EXIT = "onGameExit";
    public static final String ON_INIT_SUC = "onInitSuc";
    public static final String ON_INIT_FAIL = "onInitFail";
    public static final String ON_LOGOUT = "onLogout";
    public static final String ON_SWITCH_SUC = "onSwitchSuc";
    public static final String ON_BACKPRESSED = "onBackPressed";
}

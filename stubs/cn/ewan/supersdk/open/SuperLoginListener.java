/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open), a sign-in and billing service that no
 * registry serves. Only the members that the demo screen calls; see README.md.
 */
package cn.ewan.supersdk.open;

public interface SuperLoginListener {
    void onLoginSuccess(SuperLogin info);

    void onLoginCancel();

    void onLoginFail(String msg);

    void onNoticeGameToSwitchAccount();

    void onSwitchAccountSuccess(SuperLogin info);
}

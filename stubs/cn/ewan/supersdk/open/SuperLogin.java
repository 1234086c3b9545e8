/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open), a sign-in and billing service that no
 * registry serves. Only the members that the demo screen calls; see README.md.
 */
package cn.ewan.supersdk.open;

public class SuperLogin {
    private final String openId;
    private final String username;

    SuperLogin(String openId, String username) {
        this.openId = openId;
        this.username = username;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUsername() {
        return username;
    }
}

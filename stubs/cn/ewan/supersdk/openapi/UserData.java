/*
 * Stand-in for the newer SDK API (cn.ewan.supersdk.openapi), a sign-in and billing service that
 * no registry serves. Only the members that the game bridge calls; see README.md.
 */
package cn.ewan.supersdk.openapi;

public class UserData {
    private final String openId;
    private final String token;
    private final long timestamp;
    private final String sign;
    private final boolean auth;
    private final String areaId;

    UserData(String openId, String token, long timestamp, String sign, boolean auth, String areaId) {
        this.openId = openId;
        this.token = token;
        this.timestamp = timestamp;
        this.sign = sign;
        this.auth = auth;
        this.areaId = areaId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getAreaId() {
        return areaId;
    }
}

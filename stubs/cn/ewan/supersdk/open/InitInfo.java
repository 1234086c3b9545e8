/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open), a sign-in and billing service that no
 * registry serves. Only the members that the demo screen calls; see README.md.
 */
package cn.ewan.supersdk.open;

public class InitInfo {
    String appId;
    String signKey;
    String packetId;
    int debugMode;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }
}

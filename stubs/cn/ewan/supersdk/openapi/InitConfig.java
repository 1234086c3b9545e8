/*
 * Stand-in for the newer SDK API (cn.ewan.supersdk.openapi), a sign-in and billing service that
 * no registry serves. Only the members that the game bridge calls; see README.md.
 */
package cn.ewan.supersdk.openapi;

public class InitConfig {
    final String appId;
    final String signKey;
    final String packetId;

    public InitConfig(String appId, String signKey, String packetId) {
        this.appId = appId;
        this.signKey = signKey;
        this.packetId = packetId;
    }
}

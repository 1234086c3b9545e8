/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open), a sign-in and billing service that no
 * registry serves. Only the members that the demo screen calls; see README.md.
 */
package cn.ewan.supersdk.open;

public class CollectInfo {
    final int dataType;
    final String serverId;
    final String serverName;
    final String roleId;
    final String roleName;
    final int roleLevel;
    final String extend;

    public CollectInfo(int dataType, String serverId, String serverName, String roleId,
                       String roleName, int roleLevel, String extend) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "CollectInfo{dataType=" + dataType + ", serverId=" + serverId + ", serverName="
                + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel="
                + roleLevel + ", extend=" + extend + "}";
    }
}

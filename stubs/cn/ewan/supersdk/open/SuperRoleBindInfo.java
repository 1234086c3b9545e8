/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open), a sign-in and billing service that no
 * registry serves. Only the members that the demo screen calls; see README.md.
 */
package cn.ewan.supersdk.open;

public class SuperRoleBindInfo {
    final String roleName;
    final String roleLevel;
    final String serverId;
    final String extend;

    public SuperRoleBindInfo(String roleName, String roleLevel, String serverId, String extend) {
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.extend = extend;
    }
}

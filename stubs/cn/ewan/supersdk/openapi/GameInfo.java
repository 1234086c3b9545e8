/*
 * Stand-in for the newer SDK API (cn.ewan.supersdk.openapi), a sign-in and billing service that
 * no registry serves. Only the members that the game bridge calls; see README.md.
 */
package cn.ewan.supersdk.openapi;

public class GameInfo {
    private int eventType;
    private RoleInfo roleInfo;
    private String extend;

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "GameInfo{eventType=" + eventType + ", roleInfo=" + roleInfo + ", extend=" + extend + "}";
    }
}

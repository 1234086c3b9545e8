/*
 * Stand-in for the newer SDK API (cn.ewan.supersdk.openapi), a sign-in and billing service that
 * no registry serves. Only the members that the game bridge calls; see README.md.
 */
package cn.ewan.supersdk.openapi;

public class ErrorInfo {
    private final int errorCode;
    private final String errorMsg;

    public ErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

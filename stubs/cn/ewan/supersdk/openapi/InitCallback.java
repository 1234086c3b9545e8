/*
 * Stand-in for the newer SDK API (cn.ewan.supersdk.openapi), a sign-in and billing service that
 * no registry serves. Only the members that the game bridge calls; see README.md.
 */
package cn.ewan.supersdk.openapi;

public interface InitCallback {
    void onInitSuccess(InitData initData);

    void onInitFailed(ErrorInfo errorInfo);
}

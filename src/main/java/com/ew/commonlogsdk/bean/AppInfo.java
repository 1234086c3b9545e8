/*
 * Holds one app key, fixed at construction and returned unchanged by the getter.
 */
package com.ew.commonlogsdk.bean;

/**
 * 应用信息：appkey 同时用作上报数据库与表的名称。
 */
public class AppInfo {

    private final String appkey;

    public AppInfo(String appkey) {
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }
}

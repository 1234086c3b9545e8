/*
 * Reads the app-mode setting once from preferences and keeps it in a single process-wide instance.
 */
package com.ew.commonlogsdk.report;

import android.content.Context;

import com.ew.commonlogsdk.util.Logger;
import com.ew.commonlogsdk.util.PrefsUtils;

/**
 * SDK 配置单例：读取应用模式，便于全局读取。
 */
public class SdkConfigs {

    private static final String TAG = Logger.makeTag("SDKConfigs");

    private static volatile SdkConfigs instance;

    private boolean appMode = false;

    private SdkConfigs() {}

    public static SdkConfigs getInstance() {
        return getInstance(SdkContext.getContext());
    }

    public static SdkConfigs getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkConfigs.class) {
                if (instance == null) {
                    // A null context is replaced with the SDK's global context before preferences
                    // are read.
                    if (context == null) {
                        context = SdkContext.getContext();
                    }
                    // The setting is read only when the instance is first built. Later changes to
                    // the preference are not seen until the process restarts.
                    int appMode = PrefsUtils.getInt(context, "MR_SDK_APP_MODE", 1);
                    SdkConfigs configs = new SdkConfigs();
                    // App mode is true only when the stored value is 0. The default of 1 and any
                    // other value give false.
                    configs.appMode = (appMode == 0);
                    instance = configs;
                }
            }
        }
        return instance;
    }

    public boolean isAppMode() {
        return appMode;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}

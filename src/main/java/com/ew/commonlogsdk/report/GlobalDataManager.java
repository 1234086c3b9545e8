/*
 * Keeps one process-wide GlobalData object, which holds the base URL, test-mode flag and server
 * time offset. It loads that object lazily from CacheStore under the key "core_data" and writes it
 * back on request. Every getter goes through loadGlobalData, so the first read after start-up or
 * after clearCache reloads from the cache. When the cache yields nothing, a fresh GlobalData is
 * created, so readers never get null. setTimeSync and InitRequest both change the shared object in
 * place and then call persistCache to save it.
 */
package com.ew.commonlogsdk.report;

import android.content.Context;

import com.ew.commonlogsdk.bean.GlobalData;
import com.ew.commonlogsdk.bean.TimeOffset;
import com.ew.commonlogsdk.util.CacheStore;
import com.ew.commonlogsdk.util.Logger;

/**
 * 全局数据管理：全局数据与时间偏移的缓存存取。
 */
public class GlobalDataManager {

    private static final String TAG = Logger.makeTag("DataManager");
    private static GlobalDataManager instance;

    /**
     * Guards the cache load, save and clear steps on globalData. The public getters also
     * synchronize on the manager instance itself.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Stays null until the first load and after clearCache. Code inside this class should reach it
     * through loadGlobalData.
     */
    private GlobalData globalData;

    private GlobalDataManager() {
    }

    public static GlobalDataManager getInstance() {
        if (GlobalDataManager.instance == null) {
            synchronized (GlobalDataManager.class) {
                if (GlobalDataManager.instance == null) {
                    GlobalDataManager.instance = new GlobalDataManager();
                }
            }
        }
        return GlobalDataManager.instance;
    }

    /**
     * 初始化：清除缓存
     */
    public void init(Context context) {
        this.clearCache(context);
    }

    public synchronized GlobalData getGlobalData() {
        return getGlobalData(SdkContext.getContext());
    }

    public synchronized GlobalData getGlobalData(Context context) {
        return loadGlobalData(context);
    }

    public synchronized TimeOffset getTimeSync() {
        return getTimeSync(SdkContext.getContext());
    }

    public synchronized TimeOffset getTimeSync(Context context) {
        return loadGlobalData(context).getTimeOffset();
    }

    /**
     * Changes the cached object in place and then writes the whole object back, so the new offset
     * survives a restart.
     */
    public synchronized void setTimeSync(TimeOffset timeSync) {
        GlobalData globalData = loadGlobalData(SdkContext.getContext());
        globalData.setTimeOffset(timeSync);
        persistCache(SdkContext.getContext());
    }

    private GlobalData loadGlobalData(Context context) {
        restoreCache(context);
        return globalData;
    }

    /**
     * The check is repeated inside the lock so that only one thread builds the object. The context
     * argument is not used here; the read goes through CacheStore.
     */
    public void restoreCache(Context context) {
        if (globalData == null) {
            synchronized (lock) {
                Logger.w(TAG, "checkCache restore");
                if (globalData == null) {
                    globalData = CacheStore.getObject("core_data", GlobalData.class);
                    if (globalData == null) {
                        Logger.w(TAG, "checkCache no data");
                        globalData = new GlobalData();
                    }
                }
            }
        }
    }

    /**
     * Saves whatever globalData holds at this moment, including the in-place edits made by
     * callers.
     */
    public synchronized void persistCache(Context context) {
        synchronized (lock) {
            CacheStore.putObject("core_data", globalData);
        }
    }

    /**
     * Blanks the stored entry and drops the in-memory copy. The next getter therefore reloads from
     * CacheStore and, when nothing comes back, starts from a new GlobalData.
     */
    public synchronized void clearCache(Context context) {
        Logger.d(TAG, "clear() called");
        synchronized (lock) {
            CacheStore.putString("core_data", "");
            globalData = null;
        }
    }


}

/*
 * Serializable holder for a test-mode flag, a base URL and a time offset, so the whole group can
 * be stored and restored as one object. The base URL and offset have setters, while testMode is
 * only read in the code shown.
 */
package com.ew.commonlogsdk.bean;

import java.io.Serializable;

/**
 * 全局数据：测试模式、基础域名与时间偏移，由 CacheStore 以 "core_data" 保存。
 */
public class GlobalData implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously stored copies readable for as long as the class
     * stays serialization-compatible.
     */
    private static final long serialVersionUID = 1L;

    private boolean testMode;
    private String baseUrl;
    /**
     * TimeOffset is Serializable too, which writing this object whole requires.
     */
    private TimeOffset timeOffset;

    public boolean isTestMode() {
        return testMode;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public TimeOffset getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(TimeOffset timeOffset) {
        this.timeOffset = timeOffset;
    }
}

/*
 * Supplies the base URL that requests build from a domain type and a test-mode flag.
 */
package com.ew.commonlogsdk.report;

/**
 * 基础域名配置。
 */
public final class DomainUrls {

     private static final String DEFAULT_BASE_URL = "";
     private static final String DEFAULT_BACKUP_URL = "";

    private static final String FALLBACK_URL = "http://baidu.com";
    private static final String BACKUP_URL = "http://baidu.com";

    /** 返回基础 URL，当前始终为空字符串。 */
    static String resolveUrl(int domainType, boolean isTestUrlEnabled) {
        // Both arguments are ignored, so every domain type and mode gets this same constant.
        return "";
    }
}

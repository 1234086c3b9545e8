/*
 * Runs the start-up request that reads the server timestamp, turns it into a local time offset and
 * saves that offset together with the base URL that worked. A domain type, 0 or 1, is read from
 * the cache once per instance and chooses the base URL. Before each attempt, prepareRequest calls
 * checkDomain, which may switch the type, and then sets the URL, so a switch takes effect on that
 * same attempt. Only network-type errors are retried.
 */
package com.ew.commonlogsdk.report;

import com.ew.commonlogsdk.bean.GlobalData;
import com.ew.commonlogsdk.bean.TimeOffset;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.CacheStore;
import com.ew.commonlogsdk.util.net.HttpRequest;
import com.ew.commonlogsdk.util.net.NetworkUtils;

import org.json.JSONObject;

/**
 * 初始化请求：同步服务器时间并保存基础域名。
 */
class InitRequest extends BaseRequest {

    /**
     * Holds 0 or 1 and may change between attempts inside checkDomain.
     */
    private int domainType;

    InitRequest() {
        domainType = loadDomainType();
    }

    @Override
    protected void onSuccess(Object result) {
        onSuccess((TimeOffset) result);
    }

    @Override
    protected Object parseBody(String json) throws Exception {
        return parseResponse(json);
    }

    private int loadDomainType() {
        // Any stored value other than 0 is folded to 1, so a missing or unexpected value chooses
        // domain type 1.
        int domainType = CacheStore.getInt("init_domain_type", 1);
        if (domainType != 0) {
            domainType = 1;
        }
        return domainType;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void prepareRequest(HttpRequest request) {
        // The domain must be settled before getUrl runs, because the URL depends on domainType.
        checkDomain();
        request.setUrl(getUrl());
        super.prepareRequest(request);
    }

    @Override
    protected boolean shouldRetry(ExError exError) {
        // Retries only on codes that ErrorCodes.isNetworkError accepts, so data errors and
        // parameter errors end the request.
        return ErrorCodes.isNetworkError(exError);
    }

    @Override
    protected String getBaseUrl() {
        boolean isTestUrlEnabled = GlobalDataManager.getInstance().getGlobalData(context).isTestMode();
        return DomainUrls.resolveUrl(domainType, isTestUrlEnabled);
    }

    /**
     * 域类型为 0 时切换为 1；否则重试两次及以上且基础域名不可达时切换为 0。
     */
    private void checkDomain() {
        // Type 0 is used for one attempt and then goes back to 1. Type 1 switches to 0 only when
        // retryCount has reached 2 and the base URL is not reachable within 5000 ms.
        if (domainType == 0) {
            domainType = 1;
        } else if (retryCount >= 2) {
            if (!NetworkUtils.isReachable(getBaseUrl(), 5000)) {
                domainType = 0;
            }
        }
    }

    @Override
    protected HttpRequest buildRequest(HttpRequest httpRequest) {
        HttpRequest result = super.buildRequest(httpRequest);
        // Marks this request with mode header "0", where report requests send their own type
        // instead.
        result.addHeader("m", "0");
        return result;
    }

    /**
     * Saves the base URL and offset into the shared GlobalData before passing the result up.
     * Callers notified by super.onSuccess can then read the new values.
     */
    protected void onSuccess(TimeOffset timeOffset) {
        GlobalData globalData = GlobalDataManager.getInstance().getGlobalData(context);
        globalData.setBaseUrl(getBaseUrl());
        globalData.setTimeOffset(timeOffset);
        GlobalDataManager.getInstance().persistCache(context);

        super.onSuccess(timeOffset);
    }

    protected TimeOffset parseResponse(String string) throws Exception {
        JSONObject responseJson = new JSONObject(string);
        TimeOffset offset = new TimeOffset();
        // The offset is server time minus local time. For example, a server timestamp of 1000 with
        // a local clock of 900 stores +100.
        offset.setOffset(responseJson.getLong("timestamp") - System.currentTimeMillis());
        return offset;
    }

    @Override
    protected String getPath() {
        return "";
    }

    @Override
    protected int getRetryCount() {
        return 3;
    }

    @Override
    protected int getRetryDelay() {
        return 5;
    }

    @Override
    protected boolean requiresInit() {
        return false;
    }


}

/*
 * Sends a batch of logs as a POST to the "app" path below the configured URL and reads a server
 * timestamp from the reply as a time offset. The constructor's type value becomes the "m" header
 * and the getMethod result. Type 3 also switches the body to gzip, then encryption, then text
 * encoding, instead of the base class encoding.
 */
package com.ew.commonlogsdk.report;

import com.ew.commonlogsdk.bean.TimeOffset;
import com.ew.commonlogsdk.util.StringUtils;
import com.ew.commonlogsdk.util.net.HttpRequest;
import com.ew.commonlogsdk.util.net.RequestMethod;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 日志上报请求：支持 gzip 压缩与加密、可配置请求类型。
 */
class ReportRequest extends BaseRequest {

    private final int requestType;
    private final boolean gzipEnabled;

    ReportRequest(int type) {
        this.requestType = type;
        // 类型 3 使用 gzip 压缩
        this.gzipEnabled = requestType == 3;
    }

    @Override
    protected String getPath() {
        return "app";
    }

    @Override
    public void setUrl(String url) {
        // Adds the path with exactly one slash between: "base/" becomes "base/app" and "base" also
        // becomes "base/app".
        if (url.endsWith("/")) {
            super.setUrl(url + getPath());
        } else {
            super.setUrl(url + "/" + getPath());
        }
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected HttpRequest buildRequest(HttpRequest httpRequest) {
        HttpRequest result = super.buildRequest(httpRequest);
        result.setMethod(RequestMethod.POST);
        result.addHeader("m", String.valueOf(this.requestType));
        if (gzipEnabled) {
            result.addHeader("Content-Encoding", "gzip");
        }
        return result;
    }

    @Override
    protected String encodeBody(String body) {
        if (gzipEnabled) {
            // The body is compressed as UTF-8 bytes, then encrypted with the request key, then
            // encoded as text. This order has to match the Content-Encoding header set in
            // buildRequest.
            byte[] compressed = StringUtils.gzip(
                    body.getBytes(StandardCharsets.UTF_8));
            String encoded = encrypt(compressed, getKey());
            return StringUtils.encodeText(encoded);
        }
        return super.encodeBody(body);
    }

    @Override
    public int getMethod() {
        // Returns the constructor's type number, the same value sent in the "m" header.
        return this.requestType;
    }


    protected TimeOffset parseResponse(String string) throws Exception {
        JSONObject responseJson = new JSONObject(string);
        TimeOffset offset = new TimeOffset();
        // Offset equals server timestamp minus local time. For example, a server value of 2000
        // with a local clock of 2300 gives -300.
        offset.setOffset(responseJson.getLong("timestamp") - System.currentTimeMillis());
        return offset;
    }

    @Override
    protected Object parseBody(String json) throws Exception {
        return parseResponse(json);
    }


}

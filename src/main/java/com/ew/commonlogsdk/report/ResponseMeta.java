/*
 * Holds the request id field, tid, that response types can share.
 */
package com.ew.commonlogsdk.report;

public class ResponseMeta {

    protected String tid; // 请求唯一标识

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        return "ResponseMeta{" +
                "tid='" + tid + '\'' +
                '}';
    }
}

/*
 * Serializable box for one long value that can be set after creation, so GlobalData can carry it
 * and store it.
 */
package com.ew.commonlogsdk.bean;

import java.io.Serializable;

/**
 * 服务器时间与本地时间的偏移（毫秒）。
 */
public class TimeOffset implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setOffset is called.
     */
    private long offset;

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "TimeOffset{offset=" + offset + '}';
    }
}

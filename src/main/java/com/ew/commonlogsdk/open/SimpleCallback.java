/*
 * Generic one-method interface that hands a single result of type T back to the caller.
 */
package com.ew.commonlogsdk.open;

/**
 * 结果回调。
 */
public interface SimpleCallback<T> {

    void callback(T result);
}

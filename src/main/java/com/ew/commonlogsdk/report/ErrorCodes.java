/*
 * Defines the SDK's integer result codes and classifies an ExError by its code. It decides whether
 * an error counts as a network failure, whether a code means success, and which readable name a
 * code has. The negative failure codes run from -100000 to -100017, and those ranges drive the
 * comparisons below.
 */
package com.ew.commonlogsdk.report;

import com.ew.commonlogsdk.open.ExError;

/**
 * SDK 内部错误码定义。
 * 错误码与 {@link ExError} 配合使用，{@link #toErrorName(int)} 返回错误码对应的名称。
 */
public class ErrorCodes {

    public static final int ERROR_GENERIC = -1;

    public static final int CODE_SUCCESS = 100;

    /**
     * 没有网络连接
     */
    public static final int ERROR_NETWORK_UNAVAILABLE = -100000;

    /**
     * 请求异常
     */
    public static final int ERROR_REQUEST_EXCEPTION = -100001;

    /**
     * 参数不合法
     */
    public static final int ERROR_REQUEST_PARAM_INVALID = -100002;

    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_3 = -100003;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_4 = -100004;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_5 = -100005;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_6 = -100006;
    /**
     * 服务返回空数据
     */
    public static final int ERROR_RESPONSE_NULL_DATA = -100007;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_8 = -100008;
    /**
     * 服务返回非code_ok
     */
    public static final int ERROR_RESPONSE_NOT_OK = -100009;
    /**
     * TIME OUT
     */
    public static final int TIME_OUT = -100010;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_11 = -100011;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_12 = -100012;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_13 = -100013;
    /**
     * 服务返回数据错误
     */
    public static final int ERROR_DATA_14 = -100014;
    /**
     * 订单重复
     */
    public static final int ERROR_ORDER_DUPLICATED = -100015;

    /**
     * Codes -100016 and -100017 have no case in toErrorName, so they are named UNKNOWN_ERROR, yet
     * isNetworkError counts them as network errors.
     */
    public static final int ERROR_16 = -100016;

    public static final int ERROR_17 = -100017;

    /**
     * A null error is never a network error. Any code at or below -100000 counts, except -100014.
     * For example, TIME_OUT (-100010) gives true, -100014 gives false, and ERROR_GENERIC (-1)
     * gives false.
     */
    public static boolean isNetworkError(ExError exError) {
        if (exError == null) {
            return false;
        }
        return exError.getCode() <= ERROR_NETWORK_UNAVAILABLE && exError.getCode() != ERROR_DATA_14;
    }

    /**
     * Only strictly positive codes count as success. CODE_SUCCESS (100) gives true, while 0 and
     * every negative code give false, as does a null error.
     */
    public static boolean isSuccessCode(ExError exError) {
        if (exError == null) {
            return false;
        }
        return exError.getCode() > 0;
    }

    /**
     * Several data-error codes share the single name DATA_ERROR. ERROR_GENERIC, the two unnamed
     * codes and any value not listed here fall to UNKNOWN_ERROR.
     */
    public static String toErrorName(int code) {
        switch (code) {
            case ERROR_NETWORK_UNAVAILABLE:
                return "NETWORK_UNAVAILABLE";
            case ERROR_REQUEST_EXCEPTION:
                return "REQUEST_EXCEPTION";
            case ERROR_REQUEST_PARAM_INVALID:
                return "REQUEST_PARAM_INVALID";
            case ERROR_DATA_3:
            case ERROR_DATA_4:
            case ERROR_DATA_5:
            case ERROR_DATA_6:
            case ERROR_DATA_8:
            case ERROR_DATA_11:
            case ERROR_DATA_12:
            case ERROR_DATA_13:
            case ERROR_DATA_14:
                return "DATA_ERROR";
            case ERROR_RESPONSE_NULL_DATA:
                return "RESPONSE_NULL_DATA";
            case ERROR_RESPONSE_NOT_OK:
                return "RESPONSE_NOT_OK";
            case ERROR_ORDER_DUPLICATED:
                return "ORDER_DUPLICATED";
            case TIME_OUT:
                return "TIME_OUT";
            default:
                return "UNKNOWN_ERROR";
        }
    }

}

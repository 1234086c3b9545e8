/*
 * Immutable pair of an int code and a message, returned in place of a result to signal failure.
 * BaseRequest tells success from failure by checking for this type.
 */
package com.ew.commonlogsdk.open;

/**
 * 错误：错误码（见 ErrorCodes）与描述。
 */
public class ExError {

    private final int code;
    private final String message;

    public ExError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // A null message prints as 'null' inside the quotes.
        return "ExError{code=" + code + ", message='" + message + "'}";
    }
}

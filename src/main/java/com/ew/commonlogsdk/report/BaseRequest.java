/*
 * Abstract base for one HTTP call with retries. execute first checks that a base URL is stored,
 * then loops over tryOnce, which builds a fresh HttpRequest through prepareRequest, buildRequest
 * and encodeBody, sends it and parses the answer with the subclass's parseBody. Every failure
 * comes back as an ExError value rather than an exception, and shouldRetry, getRetryCount and
 * getRetryDelay decide whether and when another try happens. With the default hooks, a request
 * sends one GET and never retries. execute does not reset retryCount, so a second execute on the
 * same object continues from the count the first one left.
 */
package com.ew.commonlogsdk.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.Logger;
import com.ew.commonlogsdk.util.net.HttpRequest;
import com.ew.commonlogsdk.util.net.RequestMethod;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求基类：发送、错误码转换、重试与结果解析。
 */
abstract class BaseRequest {

    /**
     * Captured once from SdkContext at construction; getBaseUrl and getKey both read through it.
     */
    protected final Context context;

    /**
     * Tries made after the first one.
     */
    protected int retryCount;

    /**
     * The default prepareRequest rewrites this before every try, so it holds the base URL as of
     * the latest try.
     */
    private String url;

    BaseRequest() {
        context = SdkContext.getContext();
    }

    protected abstract String getTag();

    protected abstract String getPath();

    /**
     * Any exception thrown here becomes ERROR_DATA_3 in tryOnce. An ExError returned from here
     * also counts as a failure, because execute checks the type of the result.
     */
    protected abstract Object parseBody(String json) throws Exception;

    /**
     * The base URL that InitRequest saved in GlobalData.
     */
    protected String getBaseUrl() {
        return GlobalDataManager.getInstance().getGlobalData(context).getBaseUrl();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs before each try: sets the URL from the base URL.
     */
    protected void prepareRequest(HttpRequest request) {
        // The field is set before being copied to the request, so getUrl and the request agree on
        // the URL.
        setUrl(getBaseUrl());
        request.setUrl(getUrl());
    }

    protected HttpRequest buildRequest(HttpRequest httpRequest) {
        // With GET, HttpRequest.send writes no body, so a subclass that must send its body has to
        // switch to POST here.
        httpRequest.setMethod(RequestMethod.GET);
        return httpRequest;
    }

    /**
     * tryOnce passes whatever this returns to setBody, so a subclass can compress or encrypt the
     * body at this point.
     */
    protected String encodeBody(String body) {
        return body;
    }

    /**
     * AES with a key made from the SHA-256 of the given key, Base64 text out.
     */
    protected String encrypt(byte[] data, String key) {
        try {
            // SHA-256 gives 32 bytes, and only the first 16 form the key, which makes it AES-128.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            // PKCS5 padding rounds the output up to whole 16-byte blocks: 20 bytes of data become
            // 32 bytes of ciphertext, which Base64 turns into 44 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, 0, 16, "AES"));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including the NullPointerException from a null key, is rethrown
            // unchecked; inside tryOnce this turns into ERROR_REQUEST_EXCEPTION.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's package name, which the receiver knows too.
     */
    protected String getKey() {
        return context.getPackageName();
    }

    public int getMethod() {
        return 0;
    }

    /**
     * Runs on the calling thread before execute returns the result; the default only logs, and
     * only while Logger's debug flag is on.
     */
    protected void onSuccess(Object result) {
        Logger.d(getTag(), "onSuccess: " + result);
    }

    /**
     * A retry needs both this hook and getRetryCount to allow it, so with the defaults execute
     * stops after the first failure, because retryCount 0 >= 0.
     */
    protected boolean shouldRetry(ExError exError) {
        return false;
    }

    protected int getRetryCount() {
        return 0;
    }

    /**
     * Seconds between tries.
     */
    protected int getRetryDelay() {
        // The default 0 makes Thread.sleep(0), so retries follow one another at once.
        return 0;
    }

    /**
     * Returning false skips execute's check for a stored base URL.
     */
    protected boolean requiresInit() {
        return true;
    }

    /**
     * Sends the body and gives the parsed result, or the ExError of the last try. A request that
     * requires init is refused at once while no base URL is saved.
     */
    public Object execute(String body) {
        if (requiresInit() && TextUtils.isEmpty(getBaseUrl())) {
            return new ExError(ErrorCodes.ERROR_GENERIC, "not initialized");
        }
        // With getRetryCount 2 and shouldRetry true, tries run at retryCount 0, 1 and 2; the third
        // failure meets 2 >= 2 and is returned, which makes three tries in all.
        while (true) {
            Object result = tryOnce(body);
            // Anything that is not an ExError counts as success, including null returned from
            // parseBody.
            if (!(result instanceof ExError)) {
                onSuccess(result);
                return result;
            }
            ExError error = (ExError) result;
            Logger.w(getTag(), "try " + retryCount + " failed: " + error);
            if (retryCount >= getRetryCount() || !shouldRetry(error)) {
                return error;
            }
            retryCount++;
            try {
                // Multiplying by 1000L works in long arithmetic, so a large delay in seconds
                // cannot overflow int.
                Thread.sleep(getRetryDelay() * 1000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption, and
                // returns the last error without trying again.
                Thread.currentThread().interrupt();
                return error;
            }
        }
    }

    private Object tryOnce(String body) {
        String text;
        try {
            // A new HttpRequest for every try keeps headers and the response of an earlier try
            // from carrying over.
            HttpRequest request = new HttpRequest();
            prepareRequest(request);
            request = buildRequest(request);
            request.setBody(encodeBody(body));
            int code = request.send();
            // Any status other than 200, such as 201 or 204, counts as a failure, and its body is
            // not read.
            if (code != HttpURLConnection.HTTP_OK) {
                return new ExError(ErrorCodes.ERROR_RESPONSE_NOT_OK, "status " + code);
            }
            text = request.getResponseBody();
        } catch (SocketTimeoutException e) {
            return new ExError(ErrorCodes.TIME_OUT, e.toString());
        } catch (Exception e) {
            // Also covers exceptions from prepareRequest, buildRequest and encodeBody, for example
            // encrypt's IllegalStateException.
            return new ExError(ErrorCodes.ERROR_REQUEST_EXCEPTION, e.toString());
        }
        // Covers both a null body, which happens when the connection gives no stream, and an empty
        // string.
        if (TextUtils.isEmpty(text)) {
            return new ExError(ErrorCodes.ERROR_RESPONSE_NULL_DATA, "empty body");
        }
        try {
            return parseBody(text);
        } catch (Exception e) {
            return new ExError(ErrorCodes.ERROR_DATA_3, e.toString());
        }
    }
}

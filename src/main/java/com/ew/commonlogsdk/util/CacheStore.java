/*
 * Static key-value helpers over PrefsUtils' preferences file, reached through SdkContext's Context
 * on every call. Objects are written with Java serialization, turned into Base64 NO_WRAP text and
 * stored as one string entry; getObject reverses this and checks the type before casting. Errors
 * on either side are logged and swallowed. A failed write leaves the old entry in place, and a
 * failed read returns null.
 */
package com.ew.commonlogsdk.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.ew.commonlogsdk.report.SdkContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 缓存：库的 SharedPreferences（经 SdkContext 的 Context），对象以序列化后的 Base64 文本保存。
 */
public class CacheStore {

    private static final String TAG = Logger.makeTag("CacheStore");

    /**
     * Needs SdkContext to hold a Context. Only getInt falls back to its default value when it does
     * not.
     */
    private static SharedPreferences prefs() {
        return PrefsUtils.getPrefs(SdkContext.getContext());
    }

    public static int getInt(String key, int defValue) {
        return PrefsUtils.getInt(SdkContext.getContext(), key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * An empty entry, an unreadable one, or one of another type reads as null.
     */
    public static <T> T getObject(String key, Class<T> type) {
        String text = prefs().getString(key, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Invalid Base64 throws IllegalArgumentException, and a corrupt stream throws an
            // IOException; the catch below turns both into null.
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                Object value = in.readObject();
                return type.isInstance(value) ? type.cast(value) : null;
            } finally {
                // Closes the stream even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            Logger.w(TAG, "getObject " + key + ": " + e);
            return null;
        }
    }

    /**
     * A null value clears the entry.
     */
    public static void putObject(String key, Object value) {
        if (value == null) {
            // Stores an empty string rather than removing the key; getObject treats an empty
            // string as absent.
            putString(key, "");
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the bytes that ObjectOutputStream buffers, so toByteArray must come
            // after this line to get the complete data.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            Logger.w(TAG, "putObject " + key + ": " + e);
        }
    }
}

/*
 * Opens one private preferences file by a fixed name and reads ints from it, returning the default
 * when no Context is given.
 */
package com.ew.commonlogsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own SharedPreferences file.
 */
public class PrefsUtils {

    /**
     * Values saved under an old name are not read after this name changes, and that includes
     * CacheStore's entries.
     */
    public static final String PREFS_NAME = "ew_commonlog";

    public static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE restricts the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context gives the default value.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getInt(key, defValue);
    }
}

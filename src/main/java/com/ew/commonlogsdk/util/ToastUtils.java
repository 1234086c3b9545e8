package com.ew.commonlogsdk.util;

import android.content.Context;
import android.widget.Toast;

import com.ew.commonlogsdk.report.SdkContext;

public class ToastUtils {

    /**
     * Shows a short toast on the main thread, from whatever thread calls it. A null context shows
     * nothing.
     */
    public static void show(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        SdkContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

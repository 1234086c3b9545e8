package com.ew.commonlogsdk.util.net;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * True when the server at the URL answers at all, whatever its status. A bad URL, or no answer
     * within the time-out, gives false.
     */
    public static boolean isReachable(String url, int timeoutMs) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

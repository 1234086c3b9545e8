/*
 * Collects device and app facts as strings or ints for reporting: the public IP from an external
 * HTTP lookup, the Wi-Fi MAC, the IMEI, maker and model, version code and name, and the network
 * type. The methods are static and share no state apart from the ZERO_MAC sentinel. On the
 * failures they handle they return fallbacks instead of throwing: "none" for IP, ZERO_MAC for MAC,
 * an empty string for IMEI, 0 or "1.0.0" for versions, and "无网络" for network. Permission checks go
 * through ActivityCompat, so missing READ_PHONE_STATE or ACCESS_FINE_LOCATION gives the fallback.
 */
package com.dratemex.game;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Sentinel for an unknown MAC, compared by value in getMacAddress to decide whether to try
     * WifiManager; it is public and not final, so reassigning it changes both the returned
     * fallback and that comparison.
     */
    public static String ZERO_MAC="0:0:0:0:0:0";


    /**
     * Tests the empty string first; equals on a null argument is false, so null is then caught by
     * the second test without being dereferenced.
     */
    public static boolean strIsEmpty(String str) {
        return ("").equals(str) || str == null;
    }

    /***
     * 通过外部服务获取公网IP
     */
    public static String getIp() {
        String ip = "";
        HttpURLConnection httpURLConnection = null;
        try {
            // The interface enumeration only serves as a connectivity probe, and an empty one
            // returns "none" before any HTTP request is made.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (!en.hasMoreElements()) {
                // 网络未连接
                return "none";
            }
            URL url = new URL("https://pv.sohu.com/cityjson?ie=utf-8");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode performs the request; any status other than 200 skips the body and
            // falls through to the final check, where ip still holds its initial empty literal and
            // becomes "none".
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200) {
                //得到输入流
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder response = new StringBuilder();
                // 读取过程中ip保存最后读取的一行
                while ((ip = bufferedReader.readLine()) != null) {
                    response.append(ip + "\n");
                }
                inputStream.close();
                // Cuts from the first "{" to the first "}", e.g. `var x = {"cip": "a"};` gives
                // `{"cip": "a"}`. A nested object would be cut short, and a body without braces gives null.
                int start = response.indexOf("{"), end = response.indexOf("}");
                String rs = start < 0 || end < start ? null : response.substring(start, end + 1);
                if (rs != null) {
                    try {
                        JSONObject object = new JSONObject(rs);
                        // optString gives an empty string, not null, when "cip" is missing, so
                        // this path can return "" rather than "none".
                        return object.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the body had no usable braces or the cut text failed to parse as
                // JSON.
                return "none";
            }
        } catch (SocketException | MalformedURLException e) {
            // 忽略，返回已有结果
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the returns inside the 200 branch as well, so the connection is released
            // on those paths too.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // If readLine threw part way through the body, ip still holds the last line read and that
        // line is returned as is; otherwise ip is the initial literal here.
        if (ip == "") {
            ip = "none";
        }
        return ip;
    }

    /**
     * 获取mac地址
     */
    public static  String getMacAddress(Context context) {
        // Interface enumeration is tried first; WifiManager is consulted only when it yields
        // ZERO_MAC, such as when no wlan0 interface exists or its hardware address is null.
        String macAddr=getMacAddressOld();
        if(ZERO_MAC.equals(macAddr)){
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo winfo = wifi.getConnectionInfo();
            // Without fine-location permission the WifiInfo address is not read and the sentinel
            // is returned.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return ZERO_MAC;
            }
            macAddr = winfo.getMacAddress();
            // A null or empty address from WifiInfo is replaced by the sentinel.
            if (strIsEmpty(macAddr)) {
                macAddr = ZERO_MAC;
            }
        }
        return macAddr;
    }

    /**
     * 旧的获取MAC方法，可能返回0:0:0:0:0:0
     */
    public static String getMacAddressOld() {
        String macSerial = ZERO_MAC;
        try {
            List<NetworkInterface> all= Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface nif : all ){
                // Only the interface named wlan0, matched case-insensitively, is examined, and the
                // first match ends the method either way.
                if(!nif.getName().equalsIgnoreCase("wlan0")){
                    continue;
                }
                byte[] macBytes=nif.getHardwareAddress();
                if(macBytes==null){
                    return macSerial;
                }else{
                    StringBuilder macText=new StringBuilder();
                    for(byte b :macBytes){
                        // Each byte becomes two uppercase hex digits and a colon, with negative
                        // bytes printed unsigned: bytes 0x02 and (byte)0xA4 give "02:A4:". An
                        // all-zero address therefore gives "00:00:00:00:00:00", which is not equal
                        // to ZERO_MAC and does not lead to the WifiManager path.
                        macText.append(String.format("%02X:", b));
                    }
                    // Removes the trailing colon; for an empty address array nothing is removed
                    // and an empty string is returned.
                    if(macText.length()>0){
                        macText.deleteCharAt(macText.length()-1);
                    }
                    return macText.toString();
                }
            }
        }catch (Exception e){

        }
        // Reached when no wlan0 interface exists or enumeration threw, since the exception is
        // swallowed above.
        return macSerial;
    }

    public static String getModel(){
        return Build.MANUFACTURER+" "+Build.MODEL;
    }
    /**
     * 设备标识，实际返回IMEI，失败时返回空串
     */
    public static String getDeviceModel(Context context) {
        String deviceModel="";
        // getIMEI catches nothing itself, so an exception from TelephonyManager is logged here and
        // the empty default is returned.
        try{
            deviceModel= DeviceInfo.getIMEI(context);
        }catch (Exception e){
            e.printStackTrace();
        }
        return deviceModel;
    }

    public static String getIMEI(Context context) {
        String imei="";
        // Without READ_PHONE_STATE the empty string is returned and TelephonyManager is never
        // queried.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        return imei;
    }

    /**
     * 获得被清单文件中的android:versionCode
     */
    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Read for the app's own package; the 0 returned below means that lookup failed.
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * 获得被清单文件中的android:versionName
     */
    public static String getClientVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to "1.0.0" when the app's own package cannot be found.
            return "1.0.0";
        }
    }

    public static String getNetType(Context context){
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // "无网络" is also returned for connection types other than Wi-Fi and mobile, and for any
            // exception caught below.
            if (info == null || !info.isAvailable()){
                return "无网络";
            }
            int type= info.getType();
            // Default for mobile data. It is kept when permission is missing or the type is
            // neither LTE nor NR, so other mobile generations also report "4G".
            String mobile = "4G";
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return mobile;
                }
                // Only LTE and NR are mapped; NR gives "5G" and any other network type keeps the
                // default.
                switch (manager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_LTE://4G
                        mobile = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR://5G
                        mobile = "5G";
                        break;
                }
                return mobile;
            }
            return "无网络";

        } catch (Exception e) {
            return "无网络";
        }
    }

    public static String getOAID(Context context) {
        return "";
    }

    public static String getPlatForm(){
        return "安卓";
    }
}

/*
 * Reads Wi-Fi, IP, operator and network-type details from platform services and network
 * interfaces. Each method turns a missing service or unreadable value into "" or false.
 */
package com.mj.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息，平台读不到时为空字符串或false
 */
public class NetworkUtil {

    public static String getWifiName(Context context) {
        // The application context keeps the WifiManager from referencing an activity; the SSID is
        // returned as the platform gives it, which may include quotes.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /**
     * wlan0的MAC地址，如 02:00:00:00:00:00
     */
    public static String getWifiMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // No wlan0 interface, or no readable address, gives "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                // %02x on a byte prints two lowercase hex digits even for negative bytes: (byte)
                // 0xA5 gives "a5", so six bytes give 17 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 第一个非回环地址，useIPv4为true时只取IPv4地址
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // The first match in the platform's interface and address order wins; with useIPv4
            // false, an IPv6 address can be returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (!useIPv4 || address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and fall through to "".
            e.printStackTrace();
        }
        return "";
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * 当前网络是否为移动网络的LTE(4G)
     */
    public static boolean is4G(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a mobile connection reporting LTE counts; Wi-Fi or any other mobile subtype gives
        // false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}

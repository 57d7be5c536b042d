/*
 * Reads the gateway from the Wi-Fi DHCP lease and prints it as a dotted IPv4 text.
 */
package com.lannotix.sbcapp.Tools;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The camera's address: the camera is the access point the phone joined, so its IP is the
 * Wi-Fi network's gateway.
 */
public class MWifiManager {

    public static String getIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // Example: a gateway int of 0x0101A8C0 is read lowest byte first and prints as
        // 192.168.1.1. Without a lease the result is 0.0.0.0.
        int ip = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        // DhcpInfo holds the address in little-endian order
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}

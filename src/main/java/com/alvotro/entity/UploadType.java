/*
 * Integer codes for the network type: Wi-Fi, 2G, 3G and 4G.
 */
package com.alvotro.entity;

public class UploadType {
    public static final int WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
}

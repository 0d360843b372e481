/*
 * Global static flag isLive, shared process-wide, false by default.
 */
package com.alvotro.njs;

public class window {
    public static boolean isLive=false;
}

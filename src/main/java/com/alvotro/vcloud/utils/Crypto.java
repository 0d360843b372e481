/*
 * Converts bytes to lowercase hex, two digits per byte, and parses such text back into bytes.
 */
package com.alvotro.vcloud.utils;

/**
 * 字节数组与十六进制字符串互转
 */
public class Crypto {

    private static final String HEX = "0123456789abcdef";

    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (byte b : buf) {
            // Masking with 0x0f after the shift drops the sign extension, so byte -1 becomes "ff"
            // rather than a negative index.
            result.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }
        return result.toString();
    }

    public static byte[] toByte(String hexString) {
        // An odd trailing digit is ignored, e.g. "abc" gives the single byte 0xab. A null string
        // or non-hex text throws.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}

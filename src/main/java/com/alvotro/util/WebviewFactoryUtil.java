/*
 * Holds a default host, invitation link prefixes in two-slash and single-slash forms, a share key,
 * and a helper that strips a leading prefix from a URL.
 */
package com.alvotro.util;

public class WebviewFactoryUtil {

    public static final String defaultUrl = "web.vendor.example";
    public static final String INVITATION_FROM_OUT = "alvotro://invitation/";
    public static final String INVITATION_FROM_OUT_TYPE_TOW = "alvotro:/invitation/";
    public static final String INVITATION_SHARE_INFO = "invitationInfo";

    /**
     * 生成地址
     */
    public static String getDefaultData( String urlStart, String url ) {
        try {
            String endUrl = null;
            // Null or empty input returns null.
            if (StringUtils.isEmpty(url)) {
                return endUrl;
            }
            Integer startEnd = urlStart.length();
            Integer allUrlLength = url.length();
            endUrl = url.substring(startEnd, allUrlLength);
            return endUrl;
        }catch (Exception  e){
            e.printStackTrace();
            return url;
        }
    }
}

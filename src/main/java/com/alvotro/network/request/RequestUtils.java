/*
 * Static helper that turns a parameter map into a URL-encoded query string.
 */
package com.alvotro.network.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestUtils {

    /**
     * "k1=v1&k2=v2", keys and values URL-encoded as UTF-8; a null value is sent empty.
     */
    public static String map2QueryString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's own iteration order, so a HashMap may produce them in any
            // order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The separator goes before every pair but the first: keys a and b with values "1"
                // and null give "a=1&b=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}

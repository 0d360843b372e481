package com.alvotro.vcloud.utils;

/**
 * 字符串工具，同com.lanteMex.lib.util.StringUtil
 */
public class StringUtil extends com.lanteMex.lib.util.StringUtil {
}

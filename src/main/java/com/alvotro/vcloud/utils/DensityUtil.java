package com.alvotro.vcloud.utils;

/**
 * dp与px换算，同com.lanteMex.lib.util.DensityUtil
 */
public class DensityUtil extends com.lanteMex.lib.util.DensityUtil {
}

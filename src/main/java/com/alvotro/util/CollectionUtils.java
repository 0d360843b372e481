package com.alvotro.util;

import java.util.List;

/**
 * 集合工具
 */
public class CollectionUtils {

    /** null返回0 */
    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }
}

/*
 * Integer service status codes, grouped by thousands: 0 no error, 1xxx service exception, 2xxx
 * token or device, 3xxx protocol input, 4xxx operation failure, 5xxx upgrade.
 */
package com.lanteMex.lib;

public class ZHServiceCode {
    public static final int ERROR_NONE = 0;
    public static final int STATUS_SERVICE_EXCEPTION = 1001;

    public static final int STATUS_INVALID_TOKEN = 2101;// 无效的token
    public static final int DEACTIVE_DEVICE = 2001;

    public static final int STATUS_COMMON_INPUT_PROTOCOL_ERROR = 3001;// 普通协议输入错误
    public static final int STATUS_API_INPUT_PROTOCOL_ERROR = 3002;// API协议输入错误

    public static final int STATUS_OPERATION_FAILED = 4001;//操作中的错误。
    public static final  int STATUS_NOUPGRADE = 5002;//无需更新版本。

}

/*
 * Integer status codes for a load task. The specific errors 21 and 22 sit just above the general
 * ERROR 20 and below FINISH.
 */
package com.lanteMex.lib.load;

public interface LoadStatus {

    /** 等待中 */
    public final static int WAIT = 1;

    /** 处理中 */
    public final static int LOADING = 10;

    /** 错误 */
    public final static int ERROR = 20;

    /** 文件丢失 */
    public final static int ERROR_FILE_MISS = 21;

    /** 网络错误 */
    public final static int ERROR_NETWORK = 22;

    /** 完成 */
    public final static int FINISH = 30;
}

/*
 * Builds the finished-download directory under external storage and its temp subdirectory, and
 * creates a directory together with any missing parents.
 */
package com.alvotro.vcloud.download.dbcontrol;

import android.os.Environment;

import java.io.File;

/**
 * 下载文件的存放位置
 */
public class FileHelper {

    /** 下载完成的文件所在目录 */
    public static String getFileDefaultPath() {
        return Environment.getExternalStorageDirectory().toString() + "/alvotro/download";
    }

    /** 未下载完的临时文件所在目录 */
    public static String getTempDirPath() {
        return getFileDefaultPath() + "/temp";
    }

    /** 目录不存在时创建 */
    public static void newDirFile(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}

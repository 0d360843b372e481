/*
 * A plain mutable record of one download task: its ids, source URL, file name, the final and
 * temporary paths, and two byte counts. Nothing here checks the values. Callers fill the record
 * through the setters and read it back, so every field is null or 0 until set.
 */
package com.alvotro.vcloud.download.dbcontrol.bean;

/**
 * 一个下载任务的信息
 */
public class SQLDownLoadInfo {

    private String taskID;
    private String userID;
    private String url;
    private String fileName;
    /** 下载完成后的文件路径 */
    private String filePath;
    /** 临时文件路径，断点续传时从它的长度继续 */
    private String tempPath;
    /**
     * Starts at 0 until set. No code here ties it to fileSize or to the temp file's length.
     */
    private long downloadSize;
    /**
     * Also 0 until set, so a caller that divides by it to get progress must guard against zero.
     */
    private long fileSize;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}

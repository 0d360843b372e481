/*
 * Stand-in for com.alexbbb.uploadservice.UploadRequest (android-upload-service, modified copy; not
 * served): what to upload, and where.
 */
package com.alexbbb.uploadservice;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class UploadRequest {
    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    final ArrayList<String> filePaths = new ArrayList<String>();
    final ArrayList<String> paramNames = new ArrayList<String>();
    final ArrayList<String> fileNames = new ArrayList<String>();
    final ArrayList<String> contentTypes = new ArrayList<String>();

    public UploadRequest(Context context, String uploadId, String serverUrl) {
        this.context = context;
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    /**
     * Adds a file part: parameterName and fileName go into its Content-Disposition header as they
     * are, contentType into its Content-Type header.
     */
    public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
        filePaths.add(path);
        paramNames.add(parameterName);
        fileNames.add(fileName);
        contentTypes.add(contentType);
    }

    void validate() throws MalformedURLException {
        if (serverUrl == null || !(serverUrl.startsWith("http://") || serverUrl.startsWith("https://"))) {
            throw new MalformedURLException("Specify either http:// or https:// as protocol: " + serverUrl);
        }
        if (filePaths.isEmpty()) {
            throw new IllegalArgumentException("You have to add at least one file to upload");
        }
    }

    public Context getContext() {
        return context;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}

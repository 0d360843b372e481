/*
 * Callback that receives an UploadStatus value for an upload.
 */
package com.alvotro.njs;

import com.alvotro.vcloud.ui.data.UploadStatus;

public interface UploadCallback {
    void call(UploadStatus data);
}

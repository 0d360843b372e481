/*
 * Single-method listener that receives an UploadStatus for an upload.
 */
package com.alvotro.util;

import com.alvotro.vcloud.ui.data.UploadStatus;

/**
 * Upload callback
 */
public interface UploadCallback {
	public abstract void call( UploadStatus obj );
}

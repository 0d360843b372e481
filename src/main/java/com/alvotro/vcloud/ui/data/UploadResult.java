/*
 * One mutable string behind a getter and a setter, null until set.
 */
package com.alvotro.vcloud.ui.data;

/**
 * The upload server's reply; message is the URL of the uploaded file (or the error text).
 */
public class UploadResult
{
	private String message;
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

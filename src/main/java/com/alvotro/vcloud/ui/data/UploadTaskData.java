/*
 * Mutable holder pairing two strings, a task id and a file URL.
 */
package com.alvotro.vcloud.ui.data;

public class UploadTaskData
{
	/**
	 * Both fields are public and unset fields stay null.
	 */
	public String taskId;
	public String fileUrl;
}

/*
 * Mutable request holder for the file list, the server address and the callback name. functionName
 * has a setter but no getter. files is stored by reference, so getFiles returns the caller's own
 * list.
 */
package com.alvotro.vcloud.ui.data;

import java.util.List;

/**
 * An upload request from the page or the outbox: the files, the upload server and the page function to call back.
 */
public class UploadData
{
	private List<FileUpload> files;
	
	private String uploadServer;
	
	private String functionName;
	
	public List<FileUpload> getFiles() {
		return files;
	}

	public void setFiles(List<FileUpload> files) {
		this.files = files;
	}

	public String getUploadServer() {
		return uploadServer;
	}

	public void setUploadServer(String uploadServer) {
		this.uploadServer = uploadServer;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}

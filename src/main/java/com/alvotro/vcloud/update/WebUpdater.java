/*
 * Applies a downloaded web update archive. It shows a progress dialog that cannot be cancelled,
 * then extracts the zip with Decompress on a background thread. On success it merges the archive's
 * add and modify folders and its readme.txt into the live web content folder, deletes the zip and
 * removes the temp directory. If extraction fails it only closes the dialog, and the zip is kept.
 */
package com.alvotro.vcloud.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanteMex.lib.StaticWrapper;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class WebUpdater {
	private ProgressDialog pDialog;
	static Toast mToast;
	
	public WebUpdater() {
	}

	public void doUpdateWeb( String zipFile,Context ctx)
	{
		// The arguments true and false make the dialog indeterminate and not cancelable, so only
		// the unzip callbacks close it.
		pDialog = ProgressDialog
				.show(ctx, "升级中...", "请等待", true, false);
		File f = new File(zipFile);
		Decompress dp = new Decompress(ctx, f);
		dp.unzipThread(new Decompress.UnzipListener() {
			
			@Override
			public void onSuccess() {
				doFileUpdate();
				// The zip is deleted only after its contents have been copied into place.
				f.delete();
				pDialog.dismiss();
			}
			
			@Override
			public void onProgress() {
				
			}
			
			@Override
			public void onError() {
				pDialog.dismiss();
				
			}
		});
	}
	/**
	 * The add folder is copied before the modify folder, so a file present in both ends up with
	 * the modify version. readme.txt is copied only when it exists, and the whole temp directory
	 * is deleted last.
	 */
	private void doFileUpdate(){
		copy(Decompress.ROOT_LOCATION + "/add/",
				Decompress.ROOT_LOCATION_EX);
		copy(Decompress.ROOT_LOCATION + "/modify/",
				Decompress.ROOT_LOCATION_EX);
		File rf = new File(Decompress.ROOT_LOCATION
				+ "/readme.txt");
		if (rf.exists())
			CopySdcardFile(Decompress.ROOT_LOCATION
					+ "/readme.txt", Decompress.ROOT_LOCATION_EX
					+ "/readme.txt");
		String json = AppUpdater.openJSONFile(Decompress.ROOT_LOCATION + "/readme.txt");
		Gson gson = new Gson();
		WebUpData wd = NBSGsonInstrumentation.fromJson(gson, json, WebUpData.class);
		//清除临时文件
		File f = new File(Decompress.ROOT_LOCATION_TEMP_DIR);
		AppUpdater.deleteDirectory(f);
		
	}
	//删除文件需求
	private void deleteFile(){
		String dPath = Decompress.ROOT_LOCATION + "/delete/delete.json" ;
		File rf = new File(dPath);
		if (rf.exists()){
			String json = AppUpdater.openJSONFile(dPath);
        	Gson gson = new Gson();

			WebUpData data = NBSGsonInstrumentation.fromJson(gson, json, WebUpData.class);
		}
	}
	/**
	 * Recursively copies a folder tree and returns -1 if the source is missing, otherwise 0.
	 * Target paths are built by string concatenation, so toFile must end with a separator.
	 * Example: add/js/a.js becomes ROOT_LOCATION_EX + "js/a.js".
	 */
	public  int copy(String fromFile, String toFile) {

		// 要复制的文件目录

		File[] currentFiles;

		File root = new File(fromFile);

		// 判断文件是否存在

		// 如果不存在则 return出去

		if (!root.exists()) {

			return -1;

		}

		// 如果存在则获取当前目录下的全部文件 填充数组

		currentFiles = root.listFiles();

		// 目标目录

		File targetDir = new File(toFile);

		// 创建目录

		if (!targetDir.exists()) {

			targetDir.mkdirs();
		}

		// 遍历要复制该目录下的全部文件

		for (int i = 0; i < currentFiles.length; i++) {

			if (currentFiles[i].isDirectory())// 如果当前项为子目录 进行递归

			{
				copy(currentFiles[i].getPath() + "/", toFile
						+ currentFiles[i].getName() + "/");

			}

			else// 如果当前项为文件则进行文件拷贝

			{

				CopySdcardFile(currentFiles[i].getPath(), toFile
						+ currentFiles[i].getName());
			}
		}

		return 0;
	}
	/**
	 * Copies one file and overwrites any existing target. On any exception it returns -1 and shows
	 * an error toast.
	 */
	public int CopySdcardFile(String fromFile, String toFile) {

		try {

			InputStream fosfrom = new FileInputStream(fromFile);

			OutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];

			int c;

			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);

			}

			fosfrom.close();

			fosto.close();

			 

		} catch (Exception ex) {

			ex.printStackTrace();
			// mToast is static, so the previous error toast is cancelled first and a run of failed
			// copies shows only one toast at a time.
			if (mToast != null)
			{
				mToast.cancel();
			}
			mToast = Toast.makeText(StaticWrapper.APP_CONTEXT, "升级出错！",
					Toast.LENGTH_LONG);
			mToast.show();
			return -1;

		}
		return 0;
	}
}

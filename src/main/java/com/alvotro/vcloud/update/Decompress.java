/*
 * Extracts an update zip, given as a file or an input stream, into the unzip folder under the web
 * update temp directory on external storage. unzipThread runs the extraction on a new thread and
 * then posts one done message to unzipHL, which calls the listener's onSuccess or onError. The
 * worker and the handler share only mUnzipFailed, which is volatile so the value written on the
 * worker thread is seen when the message is built. Entries whose resolved path falls outside the
 * unzip folder are skipped.
 */
package com.alvotro.vcloud.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvotro.vcloud.download.dbcontrol.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	private static final String TAG = "UNZIPUTIL";
	public static final String ROOT_LOCATION_TEMP_DIR = Environment
			.getExternalStorageDirectory().toString() + "/alvotro/web_update_temp";
	public static final String ROOT_LOCATION_TEMP = ROOT_LOCATION_TEMP_DIR + "/" + "zip";
	public static final String ROOT_LOCATION = ROOT_LOCATION_TEMP_DIR + "/" + "unzip";
	public static final String ROOT_LOCATION_EX = Environment
			.getExternalStorageDirectory().toString() + "/alvotro/web_update/portal/WebContent/";
	private File _zipFile;
	private UnzipListener mUnzipListener;
	private Context context;
	private InputStream _zipFileStream;
	private final int MSG_UNZIP_DONE = 10000;
	private volatile boolean mUnzipFailed;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that constructs Decompress, and the listener callbacks run on that thread.
	 */
	Handler unzipHL = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UNZIP_DONE:
				if (mUnzipListener != null) {
					if (msg.arg1 != 0) {
						mUnzipListener.onError();
					} else {
						mUnzipListener.onSuccess();
					}
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Also creates the zip temp folder, so the downloaded archive's sibling folders exist before
	 * extraction.
	 */
	public Decompress(Context context, File zipFile) {
		File f = new File(ROOT_LOCATION_TEMP);
		FileHelper.newDirFile(f);
		_zipFile = zipFile;
		this.context = context;
		_dirChecker(ROOT_LOCATION);
	}

	public Decompress(Context context, InputStream zipFile) {
		_zipFileStream = zipFile;
		this.context = context;
		_dirChecker(ROOT_LOCATION);
	}
	public void unzipThread(UnzipListener ul) {
		mUnzipListener = ul;
		new Thread(new Runnable() {

			@Override
			public void run() {
				unzip();
				Message msg = new Message();
				msg.what = MSG_UNZIP_DONE;
				// A nonzero arg1 tells the handler that extraction failed, and it then calls
				// onError instead of onSuccess.
				msg.arg1 = mUnzipFailed ? 1 : 0;
				unzipHL.sendMessage(msg);
			}

		}).start();
	}
	private void unzip() {
		mUnzipFailed = false;
		try {
			Log.i(TAG, "Starting to unzip");

			// The stream constructor takes priority, and the file is opened only when no stream
			// was given.
			InputStream fin = _zipFileStream;
			if (fin == null) {
				fin = new FileInputStream(_zipFile);
			}

			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {

				// Every entry name is resolved against the unzip folder first, so names containing
				// ".." cannot write elsewhere.
				File target = _entryFile(ze.getName());
				if (target == null) {
					Log.w(TAG, "Skipping entry outside unzip dir: " + ze.getName());
					continue;
				}
				if (ze.isDirectory()) {
					_dirChecker(target.getPath());
				} else {
					_dirChecker(target.getParent());
					FileOutputStream fout = new FileOutputStream(target);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count;
					// reading and writing
					while ((count = zin.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
						byte[] bytes = baos.toByteArray();
						fout.write(bytes);
						baos.reset();
					}
					// The file is closed per entry, and closeEntry moves the zip stream on to the
					// next entry.
					fout.close();
					zin.closeEntry();
				}

			}
			zin.close();
			Log.i(TAG, "Finished unzip");
		} catch (Exception e) {
			mUnzipFailed = true;
			Log.e(TAG, "Unzip Error", e);
		}
	}

	/**
	 * Returns the destination file for an entry, or null when its canonical path is outside
	 * ROOT_LOCATION. Example: "a/b.txt" resolves to ROOT_LOCATION/a/b.txt and is accepted, while
	 * "../x" resolves to the parent folder and returns null.
	 */
	private static File _entryFile(String name) throws IOException {
		File base = new File(ROOT_LOCATION);
		File out = new File(base, name);
		String basePath = base.getCanonicalPath();
		String outPath = out.getCanonicalPath();
		// The separator is appended so that a sibling such as ".../unzipX" does not pass a plain
		// prefix test against ".../unzip".
		if (!outPath.equals(basePath)
				&& !outPath.startsWith(basePath + File.separator)) {
			return null;
		}
		return out;
	}

	private void _dirChecker(String dir) {
		File f = new File(dir);
		if (dir.length() >= 0 && !f.isDirectory()) {
			f.mkdirs();
		}
	}

	public static interface UnzipListener {

		void onProgress();

		void onSuccess();

		void onError();
	}
}

/*
 * Starts a selector activity for one media kind, then turns the returned "files" list of
 * MediaModel entries into SelFileInfo records. Each record carries the file path, pixel size,
 * capture time, location, size and a random task id. One handleResult overload serializes the
 * records to JSON and calls a JavaScript function in a WebView, passing the index given to the
 * constructor; the other returns the list. The constructor's callBack, type, index and content
 * resolver are read by later calls, so an instance should be built with the type used when
 * launching. Static helpers lay out two to five selected images as one collage, save it under
 * external storage, and report its path and in-memory byte size.
 */
package com.alvotro.vcloud.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedor.model.MediaModel;
import com.rentedor.ui.AudioSelectorActivity;
import com.rentedor.ui.PhotoSelectorActivity;
import com.rentedor.util.CommonUtils;
import com.alvotro.av.media.MediaInfo;
import com.alvotro.util.BitmapUtil;
import com.alvotro.util.StringUtils;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.SelFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FileSelectUtils {

	/**
	 * These request codes are passed to startActivityForResult, and handleResult compares
	 * MediaModel.getmType() against the image and video ones, so the same values also act as
	 * media-type tags.
	 */
	public static final int ACTIVITY_IMG_RESULT = 10000;// 选择图片资源
	public static final int ACTIVITY_VIDEO_RESULT = 10001;// 选择视频资源
	public static final int ACTIVITY_AUDIO_RESULT = 10002;// 选择语音资源
	public static final int ACTIVITY_FILE_RESULT = 10003;// 选择文件资源

	/**
	 * Keys for the type field: lauchActivity switches on them, and the image and video keys are
	 * also written into each SelFileInfo as its type.
	 */
	public static final String ACTIVITY_IMG = "image";
	public static final String ACTIVITY_VIDEO = "video";
	public static final String ACTIVITY_AUDIO = "audio";
	public static final String ACTIVITY_FILE = "file";

	/**
	 * Bounds for getThumbResize: the sample size keeps doubling until the decoded width is below
	 * 180 and the height below 320.
	 */
	final int REQUIRED_WIDTH = 180;
	final int REQUIRED_HIGHT = 320;

	/**
	 * Taken from the constructor's context and used only by getThumb to query MediaStore
	 * thumbnails.
	 */
	private ContentResolver resolver;

	/**
	 * Sent back unchanged as the second quoted argument of the JavaScript callback named by
	 * callBack.
	 */
	int mCallBackIndex;
	String callBack;
	String type;
	private Context mCtx;

	/**
	 * ctx must be non-null, because its content resolver is read right away.
	 */
	public FileSelectUtils(String callBack, String type, Context ctx, int index) {
		this.callBack = callBack;
		this.mCallBackIndex = index;
		this.type = type;
		this.mCtx = ctx;
		this.resolver = ctx.getContentResolver();
	}

	/**
	 * A switch on a String throws NullPointerException when type is null, and an unknown type
	 * starts nothing. Image and video both open PhotoSelectorActivity and differ only by the
	 * "type" string in the Bundle and the request code. Both set mIsIgnoreAct before launching.
	 */
	public void lauchActivity(Activity act) {
		switch (type) {
			case ACTIVITY_IMG:
				AlvotroApplication.getInstance().mIsIgnoreAct = true;
				Bundle bun1 = new Bundle();
				bun1.putString("type", "所有图片");
				CommonUtils.launchActivityForResult(act,
						PhotoSelectorActivity.class, bun1, ACTIVITY_IMG_RESULT);
				break;
			case ACTIVITY_VIDEO:
				AlvotroApplication.getInstance().mIsIgnoreAct = true;
				Bundle bun2 = new Bundle();
				bun2.putString("type", "所有视频");
				CommonUtils.launchActivityForResult(act,
						PhotoSelectorActivity.class, bun2,
						ACTIVITY_VIDEO_RESULT);
				break;
			case ACTIVITY_AUDIO:
				CommonUtils.launchActivityForResult(act,
						AudioSelectorActivity.class, ACTIVITY_AUDIO_RESULT);
				break;
			case ACTIVITY_FILE:
				Intent file_intent = new Intent(Intent.ACTION_GET_CONTENT);
				file_intent.setType("*/*");
				act.startActivityForResult(file_intent, ACTIVITY_FILE_RESULT);
				break;
		}

	}

	/**
	 * Returns without calling the page when data, its extras or the "files" list is null or empty.
	 * If an image yields no thumbnail, a toast is shown and the method returns before the
	 * callback, so the whole batch is dropped. Otherwise every record is built first, and then a
	 * single callback carries the full JSON array.
	 */
	public void handleResult(Intent data, final WebView wv) {

		if (data == null || data.getExtras() == null)
			return;

		List<MediaModel> files = (List<MediaModel>) data.getExtras()
				.getSerializable("files");
		if (files == null || files.isEmpty())
			return;

		List<SelFileInfo> fArray = new ArrayList<SelFileInfo>();

		for (MediaModel file : files) {
			SelFileInfo f = new SelFileInfo();

			if (file.getmType() == ACTIVITY_IMG_RESULT) {
				f.setFileUrl(file.getmPhoto().getOriginalPath());
				f.setIsOriginal(file.isOriginal());
				// The MediaStore micro thumbnail is tried first by the photo's id; when that
				// yields null, the file itself is decoded at a reduced size.
				Bitmap thumbBmp = getThumb(file.getmPhoto().getId());
				if (thumbBmp == null) {
					thumbBmp = getThumbResize(file.getmPhoto()
							.getOriginalPath());
				}
				if (thumbBmp == null) {
					Toast.makeText(mCtx, "图片文件解析错误！", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// PNG bytes are Base64 encoded with DEFAULT flags, which wrap lines, so the
				// content string holds newline characters that Gson later escapes.
				byte[] byteBmp = Bitmap2Bytes(thumbBmp);
				String bmpBase64 = Base64.encodeToString(byteBmp, Base64.DEFAULT);

				try {
					ExifInterface exifInterface = new ExifInterface(file
							.getmPhoto().getOriginalPath());

					String width = exifInterface
							.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
					String height = exifInterface
							.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
					String g_lat = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					String g_long = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					String g_latRef = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
					String g_longRef = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
					// EXIF DateTime uses colons in the date part, so the pattern must match
					// "yyyy:MM:dd HH:mm:ss". It is parsed in the device's default time zone and
					// divided by 1000 to give seconds since the epoch.
					String date = exifInterface
							.getAttribute(ExifInterface.TAG_DATETIME);
					long imgTime = 0;
					if (date != null) {
						SimpleDateFormat outputFormat = new SimpleDateFormat(
								"yyyy:MM:dd HH:mm:ss");
						Date imgDate = outputFormat.parse(date);
						imgTime = imgDate.getTime() / 1000;
						f.setShotTime(imgTime);
					} else {
						f.setShotTime(0);
					}

					// Any parse failure in this try block jumps to the catch and leaves the later
					// fields unset, but the record is still added with its thumbnail. When EXIF
					// gives no width or height, the full image is decoded only to measure it, and
					// the file is skipped by continue if that decode fails too.
					int eW = width == null ? 0 : Integer.parseInt(width);
					int eH = height == null ? 0 : Integer.parseInt(height);
					if (eW == 0 || eH == 0) {
						Bitmap bitmap = BitmapFactory.decodeFile(file
								.getmPhoto().getOriginalPath());
						if (bitmap == null)
							continue;

						eW = bitmap.getWidth();
						eH = bitmap.getHeight();
						bitmap.recycle();
					}
					f.setWidth(eW);
					f.setHeight(eH);

					// EXIF stores GPS values as degree/minute/second rationals plus a hemisphere
					// letter; they are turned into signed decimal degrees here.
					if (g_long != null) {
						double d_long = convertRationalLatLonToFloat(g_long,
								g_longRef);
						f.setLongitude(d_long);
					}
					if (g_lat != null) {
						double d_lat = convertRationalLatLonToFloat(g_lat,
								g_latRef);
						f.setLatitude(d_lat);
					}
					f.setFileSize(file.getmPhoto().getFileSize());

				} catch (Exception e) {
					e.printStackTrace();
				}
				f.setContent(bmpBase64);
				f.setType(ACTIVITY_IMG);
			}

			// Size and duration come back from MediaInfo as strings, so a non-numeric value throws
			// NumberFormatException out of handleResult. The file size is the estimated output
			// size after transcoding at the Uploader bitrates, not the length on disk.
			if (file.getmType() == ACTIVITY_VIDEO_RESULT) {
				MediaInfo mi = new MediaInfo(file.getmVideo()
						.getOriginalPath(), mCtx, 640);
				f.setWidth(Integer.parseInt(mi.getWidth()));
				f.setHeight(Integer.parseInt(mi.getHeight()));

				f.setMediaDuration(Integer.parseInt(mi.getDuration()));

				File vfile = new File(file.getmVideo().getOriginalPath());

				long fileEncodeSize = mi.getTranscodeOutputSize(Uploader.VIDEOBITRATE, Uploader.AUDEOBITRATE);
				f.setFileSize(fileEncodeSize);
				// new Date(t).getTime() gives back t, so this is the file's last-modified time in
				// seconds.
				f.setShotTime(new Date(vfile.lastModified()).getTime() / 1000);

				// The frame from MediaInfo becomes the base64 content, and its own dimensions are
				// stored apart from the video's.
				Bitmap bm = mi.getBitmap();
				if (bm != null) {
					byte[] byteBmp = Bitmap2Bytes(bm);
					String bmpBase64 = Base64.encodeToString(byteBmp,
							Base64.DEFAULT);
					f.setContent(bmpBase64);
					f.setScreenshotWidth(bm.getWidth());
					f.setScreenshotHeight(bm.getHeight());
				}
				f.setFileUrl(file.getmVideo().getOriginalPath());
				f.setType(ACTIVITY_VIDEO);
			}

			// Records of this type get only a path, plus the task id below.
			if (file.getmType() == ACTIVITY_FILE_RESULT) {
				f.setFileUrl(file.getmAudio().getOriginalPath());
			}

			// A new random UUID for each record, so two picks of the same file still get different
			// task ids.
			f.setTaskId(UUID.randomUUID().toString());
			fArray.add(f);

		}

		Gson gs = new Gson();

		String jsonString = gs.toJson(fArray);
		// Escapes the JSON so it can sit inside a double-quoted JavaScript string literal.
		// Backslashes must be doubled first; otherwise the backslashes added before quotes would
		// be doubled again. Example: {"a":"b\n"} becomes {\"a\":\"b\\n\"}.
		jsonString = jsonString.replace("\\", "\\\\").replace("\"", "\\\"");

		if (wv != null) {
			final String fJsonString = jsonString;
			// WebView must be used on its UI thread, so the call is posted. The javascript: URL
			// runs callBack("<escaped json>","<index>") in the page.
			wv.post(new Runnable() {

				@Override
				public void run() {
					String _url = "javascript:" + callBack + "(\""
							+ fJsonString + "\",\"" + mCallBackIndex + "\")";
					wv.loadUrl(_url);
				}
			});
		}
	}

	/**
	 * Unlike the WebView overload, this one returns null rather than an empty list when there is
	 * no data. It skips images and videos whose file no longer exists and stores no base64
	 * content. It also swaps dimensions for rotated photos and takes location and timestamp from
	 * the MediaModel when present.
	 */
	public List<SelFileInfo> handleResult(Intent data) {

		if (data == null || data.getExtras() == null)
			return null;

		List<MediaModel> files = (List<MediaModel>) data.getExtras()
				.getSerializable("files");
		if (files == null || files.isEmpty())
			return null;

		List<SelFileInfo> fArray = new ArrayList<SelFileInfo>();

		for (MediaModel file : files) {

			if (file.getmType() == ACTIVITY_IMG_RESULT) {
				if (!(new File(file.getmPhoto().getOriginalPath())).exists()) {
					continue;
				}
			} else if (file.getmType() == ACTIVITY_VIDEO_RESULT) {
				if (!(new File(file.getmVideo().getOriginalPath())).exists()) {
					continue;
				}
			}

			SelFileInfo f = new SelFileInfo();

			if (file.getmType() == ACTIVITY_IMG_RESULT) {
				f.setFileUrl(file.getmPhoto().getOriginalPath());
				f.setIsOriginal(file.isOriginal());

				// Read before the try block; readPictureDegree handles its own IOException and
				// returns 0 on failure.
				int degree = readPictureDegree(file.getmPhoto()
						.getOriginalPath());
				try {
					ExifInterface exifInterface = new ExifInterface(file
							.getmPhoto().getOriginalPath());

					String width = exifInterface
							.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
					String height = exifInterface
							.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
					String g_lat = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					String g_long = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					String g_latRef = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
					String g_longRef = exifInterface
							.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
					String date = exifInterface
							.getAttribute(ExifInterface.TAG_DATETIME);
					long imgTime = 0;
					if (date != null) {
						SimpleDateFormat outputFormat = new SimpleDateFormat(
								"yyyy:MM:dd HH:mm:ss");
						Date imgDate = outputFormat.parse(date);
						imgTime = imgDate.getTime() / 1000;
						f.setShotTime(imgTime);
					} else {
						f.setShotTime(0);
					}

					int eW = width == null ? 0 : Integer.parseInt(width);
					int eH = height == null ? 0 : Integer.parseInt(height);
					if (eW == 0 || eH == 0) {
						Bitmap bitmap = BitmapFactory.decodeFile(file
								.getmPhoto().getOriginalPath());
						if (bitmap == null)
							continue;

						eW = bitmap.getWidth();
						eH = bitmap.getHeight();
						bitmap.recycle();
					}

					// EXIF width and height describe the stored pixels, so a 90° or 270°
					// orientation swaps them to the displayed shape. Example: 4000×3000 with
					// ROTATE_90 is reported as width 3000, height 4000.
					if (degree == 90 || degree == 270) {
						f.setWidth(eH);
						f.setHeight(eW);
					} else {
						f.setWidth(eW);
						f.setHeight(eH);
					}

					if (g_long != null) {
						double d_long = convertRationalLatLonToFloat(g_long,
								g_longRef);
						f.setLongitude(d_long);
					}
					if (g_lat != null) {
						double d_lat = convertRationalLatLonToFloat(g_lat,
								g_latRef);
						f.setLatitude(d_lat);
					}

					f.setFileSize(file.getmPhoto().getFileSize());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Non-zero coordinates from the MediaModel replace the EXIF ones. Zero counts as
				// "absent", so a value of exactly 0 never overrides.
				if (file.getmPhoto().getLongitude() != 0) {
					f.setLongitude(file.getmPhoto().getLongitude());
				}
				if (file.getmPhoto().getLatitude() != 0) {
					f.setLatitude(file.getmPhoto().getLatitude());
				}
				f.setTimestamp(file.getmPhoto().getTimestamp());
				f.setType(ACTIVITY_IMG);
			}

			if (file.getmType() == ACTIVITY_VIDEO_RESULT) {
				MediaInfo mi = new MediaInfo(file.getmVideo().getOriginalPath(), mCtx, 640);
				f.setWidth(Integer.parseInt(mi.getWidth()));
				f.setHeight(Integer.parseInt(mi.getHeight()));

				f.setMediaDuration(Integer.parseInt(mi.getDuration()));

				File vfile = new File(file.getmVideo().getOriginalPath());

				long fileEncodeSize = mi.getTranscodeOutputSize(Uploader.VIDEOBITRATE, Uploader.AUDEOBITRATE);
				f.setFileSize(fileEncodeSize);
				f.setShotTime(new Date(vfile.lastModified()).getTime() / 1000);

				Bitmap bm = mi.getBitmap();
				if (bm != null) {
					Bitmap2Bytes(bm);
					// Only the frame's size is recorded in this overload; content stays unset.
					f.setScreenshotWidth(bm.getWidth());
					f.setScreenshotHeight(bm.getHeight());
				}

				// getMetadata returns {latitude, longitude}, left at 0 when the video has no
				// location, and a 0 entry never overwrites a field.
				double[] location = getMetadata(file.getmVideo()
						.getOriginalPath());
				if (location[0] != 0) {
					f.setLatitude(location[0]);
				}
				if (location[1] != 0) {
					f.setLongitude(location[1]);
				}

				f.setTimestamp(file.getmVideo().added_time);
				f.setFileUrl(file.getmVideo().getOriginalPath());
				f.setType(ACTIVITY_VIDEO);
			}

			if (file.getmType() == ACTIVITY_FILE_RESULT) {
				f.setFileUrl(file.getmAudio().getOriginalPath());
			}

			f.setTaskId(UUID.randomUUID().toString());
			fArray.add(f);

		}

		return fArray;
	}

	/**
	 * Reads the video's location string in the "±lat±lon/" form. The leading sign and trailing
	 * slash are cut off, and the rest is split on "+", or on "-" when "+" does not split it; the
	 * longitude sign follows the separator used and the latitude sign the first character.
	 * Example: "+37.5090-122.1234/" gives "37.5090-122.1234", no "+" split, "-" split gives
	 * latitude 37.5090 and longitude -122.1234. All exceptions are caught and printed, leaving
	 * zeros or a partly filled array.
	 */
	public double[] getMetadata(String path) {
		double[] result = new double[2];
		try {

			MediaMetadataRetriever mmr = new MediaMetadataRetriever();

			mmr.setDataSource(path);
			String string = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
			if (!StringUtils.isEmpty(string)) {

				String sss = string.substring(1, string.endsWith("/") ? string.length() - 1 : string.length());
				String[] array = sss.split("\\+");

				if (array.length == 2) {
					result[1] = Double.parseDouble(array[1]); // 经度
				} else if (array.length == 1) {
					array = sss.split("\\-");
					result[1] = Double.parseDouble(array[1]) * -1; // 经度
				}

				if (string.startsWith("+")) {
					result[0] = Double.parseDouble(array[0]); // 纬度
				} else {
					result[0] = Double.parseDouble(array[0]) * -1; // 纬度
				}
			}
		} catch (IllegalArgumentException e) {
			// 当路径不正确时
			e.printStackTrace();
		} catch (Exception e) {
			// 其它异常
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 图片拼接
	 */
	public static String[] combineImage(Context context,
			List<SelFileInfo> dataList) {
		// Returns a two-element array that stays {null, null} for fewer than two entries or when
		// saving throws IOException. On success, [0] is the saved path, named after the current
		// milliseconds, and [1] is a decimal string.
		String[] result = new String[2];
		if (dataList == null || dataList.size() <= 1) {
			return result;
		}
		List<BitmapUtil.MyBitmapEntity> entityList = getDealMyBitmapList(
				context, dataList);// 根据数据源获取处理好尺寸的图片集合
		String combineImagePath = Environment.getExternalStorageDirectory()
				.getPath() + "/alvotro/combineImage/";// 合并后的图片保存路径
		String name = System.currentTimeMillis() + ".jpg";

		try {
			Bitmap bitmap = BitmapUtil.getCombineBitmap(entityList);
			BitmapUtil.saveMyBitmap(combineImagePath, name, bitmap);
			result[0] = combineImagePath + name;
			// The reported size is the bitmap's in-memory byte count from getBitmapSize, not the
			// length of the saved JPEG.
			result[1] = getBitmapSize(bitmap) + "";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取bitmap的大小Byte
	 */
	public static long getBitmapSize(Bitmap bitmap) {
		// Uses the most exact API the device level offers. getAllocationByteCount from KITKAT can
		// exceed the pixel data of a reused bitmap, getByteCount from HONEYCOMB_MR1, and otherwise
		// rows times height. Example: 100×100 ARGB_8888 gives 400 row bytes × 100 = 40000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 根据数据源获取已做处理好的图片尺寸集合
	 */
	private static List<BitmapUtil.MyBitmapEntity> getDealMyBitmapList(
			Context context, List<SelFileInfo> dataList) {
		// The canvas is two defaultWidth units wide, 119dp each in pixels, and at most five images
		// are placed. Only the first entity carries canvasWidth and canvasHeight; the others carry
		// only a bitmap and an x, y offset. The layout depends on the count and on
		// getImageSizeType of the first image.
		List<BitmapUtil.MyBitmapEntity> resultList = new ArrayList<BitmapUtil.MyBitmapEntity>();
		int defaultWidth = StringUtils.dpTopx(context, 119);
		// Two images sit side by side with one gap G between them. Example: W=238 px. Each square
		// is 238−G/2 wide, the second starts at 238+G/2 and ends at 476, and the canvas is 476 ×
		// (238−G/2).
		if (dataList.size() == 2) {
			BitmapUtil.MyBitmapEntity myBitmapEntity = new BitmapUtil.MyBitmapEntity();
			myBitmapEntity.bitmap = BitmapUtil
					.getImageThumbnail(
							dataList.get(0).getFileUrl(),
							defaultWidth - BitmapUtil.IMAGE_GAP_LENGTH / 2,
							defaultWidth - BitmapUtil.IMAGE_GAP_LENGTH / 2);
			myBitmapEntity.x = 0;
			myBitmapEntity.y = 0;
			myBitmapEntity.canvasWidth = defaultWidth * 2;
			myBitmapEntity.canvasHeight = defaultWidth
					- BitmapUtil.IMAGE_GAP_LENGTH / 2;
			resultList.add(myBitmapEntity);
			BitmapUtil.MyBitmapEntity myBitmapEntity1 = new BitmapUtil.MyBitmapEntity();
			myBitmapEntity1.bitmap = BitmapUtil
					.getImageThumbnail(
							dataList.get(1).getFileUrl(),
							defaultWidth - BitmapUtil.IMAGE_GAP_LENGTH / 2,
							defaultWidth - BitmapUtil.IMAGE_GAP_LENGTH / 2);
			myBitmapEntity1.x = defaultWidth + BitmapUtil.IMAGE_GAP_LENGTH / 2;
			myBitmapEntity1.y = 0;
			resultList.add(myBitmapEntity1);
		} else {
			if (BitmapUtil.getImageSizeType(dataList.get(0).getFileUrl()) == 1) {// 第一张图片是横图
				int maxSize;
				if (dataList.size() > 5) {
					maxSize = 5;
				} else {
					maxSize = dataList.size();
				}
				BitmapUtil.MyBitmapEntity myBitmapEntity = new BitmapUtil.MyBitmapEntity();
				int firstWidth = defaultWidth * 2;
				// Type 1: a 2W×(3/4·2W) image on top, then n−1 squares in a row below, sized so
				// n−1 squares and n−2 gaps fill 2W. Example: W=238, n=5, G=4 gives a 476×357 top,
				// squares (476−12)/4 = 116 at x=0,120,240,360, and a canvas height of 116+357+4 =
				// 477.
				int firstHeigth = defaultWidth * 2 * 3 / 4;
				myBitmapEntity.bitmap = BitmapUtil.getImageThumbnail(dataList
						.get(0).getFileUrl(), firstWidth, firstHeigth);
				myBitmapEntity.x = 0;
				myBitmapEntity.y = 0;
				myBitmapEntity.canvasWidth = firstWidth;
				myBitmapEntity.canvasHeight = (firstWidth
						- BitmapUtil.IMAGE_GAP_LENGTH * (maxSize - 2))
						/ (maxSize - 1) + firstHeigth
						+ BitmapUtil.IMAGE_GAP_LENGTH;
				resultList.add(myBitmapEntity);
				for (int i = 1; i < maxSize; i++) {
					int smallImageWidth = (firstWidth - BitmapUtil.IMAGE_GAP_LENGTH
							* (maxSize - 2))
							/ (maxSize - 1);
					int smallImageHeigth = smallImageWidth;
					BitmapUtil.MyBitmapEntity myBitmapEntity1 = new BitmapUtil.MyBitmapEntity();
					myBitmapEntity1.bitmap = BitmapUtil
							.getImageThumbnail(dataList.get(i).getFileUrl(),
									smallImageWidth, smallImageHeigth);
					myBitmapEntity1.x = (i - 1) * smallImageWidth
							+ BitmapUtil.IMAGE_GAP_LENGTH * (i - 1);
					myBitmapEntity1.y = BitmapUtil.IMAGE_GAP_LENGTH
							+ firstHeigth;
					resultList.add(myBitmapEntity1);
				}
			} else if (BitmapUtil.getImageSizeType(dataList.get(0).getFileUrl()) == 2) {// 第一张图片是竖图
				int maxSize;
				if (dataList.size() > 5) {
					maxSize = 5;
				} else {
					maxSize = dataList.size();
				}
				BitmapUtil.MyBitmapEntity myBitmapEntity = new BitmapUtil.MyBitmapEntity();
				int smallViewCount = maxSize - 1;
				// Type 2: a tall image on the left with k=n−1 squares stacked on the right. The
				// first width F solves F + G + s = 2W, where s = (4F/3 − G(k−1))/k is the square
				// side, which gives F = (6kW − 3G)/(3k+4). Example: W=238, k=4, G=4 gives F =
				// ceil(356.25) = 357, height 476, and squares of side 116 at x=361.
				int firstWidth = (int) Math
						.ceil(defaultWidth
								* 2
								* (smallViewCount * 3 / (smallViewCount * 3 + 4.0))
								- BitmapUtil.IMAGE_GAP_LENGTH
								* (3.0 / (smallViewCount * 3 + 4.0)));
				int firstHeigth = firstWidth * 4 / 3;
				myBitmapEntity.bitmap = BitmapUtil.getImageThumbnail(dataList
						.get(0).getFileUrl(), firstWidth, firstHeigth);
				myBitmapEntity.x = 0;
				myBitmapEntity.y = 0;
				myBitmapEntity.canvasWidth = defaultWidth * 2;
				myBitmapEntity.canvasHeight = firstHeigth;
				resultList.add(myBitmapEntity);
				for (int i = 1; i < maxSize; i++) {
					int smallImageWidth = (int) Math.ceil((firstHeigth - BitmapUtil.IMAGE_GAP_LENGTH
							* (maxSize - 2))
							/ (maxSize - 1.0));
					int smallImageHeigth = smallImageWidth;
					BitmapUtil.MyBitmapEntity myBitmapEntity1 = new BitmapUtil.MyBitmapEntity();
					myBitmapEntity1.bitmap = BitmapUtil
							.getImageThumbnail(dataList.get(i).getFileUrl(),
									smallImageWidth, smallImageHeigth);
					myBitmapEntity1.x = BitmapUtil.IMAGE_GAP_LENGTH
							+ firstWidth;
					myBitmapEntity1.y = (i - 1) * smallImageHeigth
							+ BitmapUtil.IMAGE_GAP_LENGTH * (i - 1);
					resultList.add(myBitmapEntity1);
				}
			} else {
				if (dataList.size() < 5) {
					int maxSize;
					if (dataList.size() > 5) {
						maxSize = 5;
					} else {
						maxSize = dataList.size();
					}
					BitmapUtil.MyBitmapEntity myBitmapEntity = new BitmapUtil.MyBitmapEntity();
					int smallViewCount = maxSize - 1;
					// Other types with fewer than five images: a square on the left and a column
					// of k squares on the right, with F = (2kW − G)/(k+1) so that F + G + s = 2W.
					// Example: three images, W=238, G=4 gives F = ceil(948/3) = 316, squares
					// (316−4)/2 = 156 at x=320, ending at 476.
					int firstWidth = (int) Math
							.ceil(defaultWidth * 2
									* (smallViewCount / (smallViewCount + 1.0))
									- BitmapUtil.IMAGE_GAP_LENGTH
									* (1.0 / (smallViewCount + 1.0)));
					int firstHeigth = firstWidth;
					myBitmapEntity.bitmap = BitmapUtil.getImageThumbnail(
							dataList.get(0).getFileUrl(), firstWidth,
							firstHeigth);
					myBitmapEntity.x = 0;
					myBitmapEntity.y = 0;
					myBitmapEntity.canvasWidth = defaultWidth * 2;
					myBitmapEntity.canvasHeight = firstHeigth;
					resultList.add(myBitmapEntity);
					for (int i = 1; i < dataList.size(); i++) {
						int smallImageWidth = (firstHeigth - BitmapUtil.IMAGE_GAP_LENGTH
								* (maxSize - 2))
								/ (maxSize - 1);
						int smallImageHeigth = smallImageWidth;
						BitmapUtil.MyBitmapEntity myBitmapEntity1 = new BitmapUtil.MyBitmapEntity();
						myBitmapEntity1.bitmap = BitmapUtil
								.getImageThumbnail(dataList.get(i)
										.getFileUrl(), smallImageWidth,
										smallImageHeigth);
						myBitmapEntity1.x = BitmapUtil.IMAGE_GAP_LENGTH
								+ firstWidth;
						myBitmapEntity1.y = (i - 1) * smallImageHeigth
								+ BitmapUtil.IMAGE_GAP_LENGTH * (i - 1);
						resultList.add(myBitmapEntity1);
					}
				} else {
					int maxSize;
					if (dataList.size() > 5) {
						maxSize = 5;
					} else {
						maxSize = dataList.size();
					}
					BitmapUtil.MyBitmapEntity myBitmapEntity = new BitmapUtil.MyBitmapEntity();
					// Five or more images of other types: two squares of side (2W−G)/2 on top and
					// n−2 squares below, spaced by G. Example: W=238, G=4, n=5 gives top squares
					// of 236 and bottom squares (472−8)/3 = 154 at y=240, with a canvas height of
					// 154+236+4 = 394.
					int firstWidth = (2 * defaultWidth - BitmapUtil.IMAGE_GAP_LENGTH) / 2;
					int firstHeigth = firstWidth;
					myBitmapEntity.bitmap = BitmapUtil.getImageThumbnail(
							dataList.get(0).getFileUrl(), firstWidth,
							firstHeigth);
					myBitmapEntity.x = 0;
					myBitmapEntity.y = 0;
					myBitmapEntity.canvasWidth = firstWidth * 2;
					myBitmapEntity.canvasHeight = (firstWidth * 2 - BitmapUtil.IMAGE_GAP_LENGTH
							* (maxSize - 3))
							/ (maxSize - 2) + firstHeigth
							+ BitmapUtil.IMAGE_GAP_LENGTH;
					resultList.add(myBitmapEntity);
					BitmapUtil.MyBitmapEntity myBitmapEntity1 = new BitmapUtil.MyBitmapEntity();
					myBitmapEntity1.bitmap = BitmapUtil.getImageThumbnail(
							dataList.get(1).getFileUrl(),
							firstWidth, firstHeigth);
					myBitmapEntity1.x = BitmapUtil.IMAGE_GAP_LENGTH +  firstWidth;
					myBitmapEntity1.y = 0;
					resultList.add(myBitmapEntity1);
					for (int i = 2; i < maxSize; i++) {
						int smallImageWidth = (int) Math.ceil((firstWidth * 2 - BitmapUtil.IMAGE_GAP_LENGTH
								* (maxSize - 3))
								/ (maxSize - 2));
						int smallImageHeigth = smallImageWidth;
						BitmapUtil.MyBitmapEntity myBitmapEntity2 = new BitmapUtil.MyBitmapEntity();
						myBitmapEntity2.bitmap = BitmapUtil.getImageThumbnail(
								dataList.get(i).getFileUrl(), smallImageWidth,
								smallImageHeigth);
						myBitmapEntity2.x = (i - 2) * smallImageWidth
								+ BitmapUtil.IMAGE_GAP_LENGTH * (i - 2);
						myBitmapEntity2.y = BitmapUtil.IMAGE_GAP_LENGTH
								+ firstHeigth;
						resultList.add(myBitmapEntity2);
					}
				}
			}
		}

		return resultList;
	}

	/**
	 * PNG is lossless and ignores the quality argument, so the same pixels always give the same
	 * bytes; the output is usually larger than a JPEG would be.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Any exception while querying MediaStore is swallowed and null is returned, so the caller
	 * falls back to decoding the file.
	 */
	public Bitmap getThumb(int id) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);

		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * The first decode reads only the bounds into outWidth/outHeight without allocating pixels. An
	 * EXIF rotation is then put into a matrix, and the image is decoded again at a power-of-two
	 * sample size and turned upright. Example: 4000×3000 doubles the scale until 4000/32=125 < 180
	 * and 3000/32=93 < 320, so inSampleSize is 32.
	 */
	private Bitmap getThumbResize(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		Matrix matrix = new Matrix();
		try {

			ExifInterface exifReader;
			exifReader = new ExifInterface(path);
			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int scale = 1;
		while (true) {

			if (options.outWidth / scale < REQUIRED_WIDTH
					&& options.outHeight / scale < REQUIRED_HIGHT) {
				break;
			}
			scale = scale * 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		Bitmap bm = BitmapFactory.decodeFile(path, o2);
		Bitmap orientationBitmap = null;
		if (bm != null) {
			orientationBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		}

		return orientationBitmap;
	}

	/**
	 * Given a string representation of a GPS coordinate, convert it to a
	 * float
	 *
	 * @param rationalString a rational string, like 5354/32,434/32,0/1
	 * @param ref a string like N, S, E or W
	 * @return the string as a float value, or 0 if it cannot be parsed
	 */
	private static float convertRationalLatLonToFloat(String rationalString,
			String ref) {
		// Degrees and minutes are cut to whole numbers before being combined. Example from the doc
		// string: 5354/32 = 167.31 → 167, 434/32 = 13.56 → 13, 0/1 → 0, giving 167 + 13/60 ≈
		// 167.2167. A null ref, too few parts, or bad numbers all raise RuntimeExceptions that are
		// caught and give 0.
		float f = 0;
		try {
			String[] parts = rationalString.split(",");
			String[] pair;

			pair = parts[0].split("/");
			int degrees = (int) (Float.parseFloat(pair[0].trim()) / Float
					.parseFloat(pair[1].trim()));

			pair = parts[1].split("/");
			int minutes = (int) (Float.parseFloat(pair[0].trim()) / Float
					.parseFloat(pair[1].trim()));

			pair = parts[2].split("/");
			float seconds = Float.parseFloat(pair[0].trim())
					/ Float.parseFloat(pair[1].trim());
			f = degrees + minutes / 60.0f + seconds / 3600.0f;
			if (ref.equals("S") || ref.equals("W")) {
				f = -f;
			}
		} catch (RuntimeException e) {
			f = 0;
		}
		return f;
	}

	/**
	 * Only the three plain rotation values are mapped to degrees. Missing, normal, mirrored or
	 * transposed orientations, and unreadable files, all give 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}

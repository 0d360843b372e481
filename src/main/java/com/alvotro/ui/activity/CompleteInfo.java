/*
 * Screen that lets a user set a nickname and optionally a new avatar, then opens the shared
 * session and saves the profile. Tapping the avatar hides the keyboard and shows a photo-choice
 * popup; the camera or gallery result is cropped, shown in the avatar view and uploaded, and the
 * returned URL is kept in uploadUrl. Tapping the open button puts the login name, password and
 * device id on the shared session, opens it and, on login success, emits modify_data with the
 * nickname and any avatar URL. It then goes to a player screen or the main screen depending on
 * fromType. onActivityResult dispatches on the request codes declared below.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.ChoosePhotoWindow;
import com.alvotro.util.TakePhontUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.UploadCallback;
import com.alvotro.util.Uploader;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.UploadStatus;
import com.alvotro.vcloud.utils.StringUtil;
import com.alvotro.vcloud.utils.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CompleteInfo extends BaseActivity implements View.OnClickListener {
	// 定义通讯变量
	public static final int TAKE_PHOTO = 20000;
	public static final int CHOOSE_PHOTO = 20001;
	/**
	 * Crop request codes, passed to cropImageEx so each crop result returns to the matching branch
	 * of onActivityResult, one for camera shots and one for gallery picks.
	 */
	public static final int CAMERA_CROP_PHOTO = 20002;
	public static final int CHOOSE_CROP_PHOTO = 20003;
	// 定义file路径
	public static final String IMAGE_FILE_DIR = ""
			+ Environment.getExternalStorageDirectory().getPath()
			+ "/alvotro/imagecache";
	/**
	 * URI of the single temp image: camera shots are cropped from it, gallery picks are copied
	 * into it and uploads read it, so a new pick overwrites the previous one.
	 */
	public static final String IMAGE_FILE_LOCATION = "file:///"
			+ IMAGE_FILE_DIR + "/temp_alvotro.jpg";// 临时文件
	public static final Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	/**
	 * Filesystem path of imageUri, set at the start of each onActivityResult before any branch
	 * uses it.
	 */
	private String headPath;
	private static final String TAG = "CompleteInfo";
	/**
	 * Longest side, in pixels, that getBitmap aims for when choosing a sample size.
	 */
	final int IMAGE_MAX_SIZE = 1024;// 头像最大尺寸
	@Bind(R.id.Info_back)
	ImageView back;
	@Bind(R.id.Info_icon)
	ImageView head;
	@Bind(R.id.Info_nick)
	EditText info_nick;
	@Bind(R.id.Info_open)
	Button open;
	private Context context;
	private Uploader mLoader;
	private ContentResolver mContentResolver;

	String nickName;
	/**
	 * Avatar URL from an upload whose status was 3; while null, the avatar is left out of the
	 * profile update.
	 */
	String uploadUrl;
	int loginIndex;
	long rid;
	private String loginName;
	private String pwd;
	/**
	 * Read from the intent; 1 leads to the player screen with rid after login, any other value to
	 * the main screen with loginIndex.
	 */
	int fromType;
	long uid;
	ProgressBar pb;
	
	String invitionCode;

	/**
	 * Created by chooseHeadPhoto or takeHeadPhoto; while null, onActivityResult skips the crop and
	 * relaunch steps.
	 */
	private TakePhontUtils takePhontUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comlete_info);
		ButterKnife.bind(this);
		context = this;
		mLoader = new Uploader(context);
		back.setOnClickListener(this);
		head.setOnClickListener(this);
		open.setOnClickListener(this);

		Intent intent = getIntent();
		// Missing extras default to 0 or null; a zero uid leaves the nickname box empty.
		loginIndex = intent.getIntExtra("loginIndex", 0);
		fromType = intent.getIntExtra("fromType", 0);
		uid = intent.getLongExtra("uid", 0);
		invitionCode = intent.getStringExtra("invitionCode");
		loginName = intent.getStringExtra("name");
		rid=intent.getLongExtra("rid", 0);
		pwd = intent.getStringExtra("pwd");
		// Prefills the nickname with the uid and puts the cursor at its end; this runs before the
		// watcher is attached, so it does not change the button state.
		if (uid != 0) {
			info_nick.setText(uid+"");
			info_nick.setSelection((uid+"").length());
		}
		info_nick.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the open button disabled while the nickname box is empty, for example
				// right after the user clears it.
				if (s.length() == 0) {
					open.setEnabled(false);
				} else {
					open.setEnabled(true);
				}
			}
		});
		pb = findViewById(R.id.info_progressBar);

	}

	@Override
	public void onClick(View arg0) {
		NBSEventTrace.onClickEvent(arg0);
		switch (arg0.getId()) {
		case R.id.Info_back:
			finish();
			break;
		// Hides the soft keyboard when a view has focus, before the popup opens at the bottom of
		// the screen.
		case R.id.Info_icon:
			// 获得输入法管理对象
			InputMethodManager imme = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 判断输入法是否已经开启
			if (imme.isActive()) {
				// getCurrentFocus()表示得到当前元素的焦点
				// getWindowToken()得到当前页面元素的窗口机制
				View view = this.getCurrentFocus();
				if (view != null) {
					// 关闭输入法键盘
					imme.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			ChoosePhotoWindow window = new ChoosePhotoWindow(this);
			window.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.Info_open:
			// The nickname is trimmed before it is sent; the progress bar and unclickable button
			// block repeat taps until the listener reports back.
			nickName = info_nick.getText().toString().trim();
			pb.setVisibility(View.VISIBLE);
			open.setClickable(false);
			String iid = UiUtils.getPhoneImei(this);
			// Login name and password come from the intent that opened this screen; the listener
			// is set after open() is called.
			NJSWrapper.getSingleton().getSession().setLoginName(loginName);
			NJSWrapper.getSingleton().getSession().setPassword(pwd);
			NJSWrapper.getSingleton().getSession().setIid(iid);
			NJSWrapper.getSingleton().getSession().open();
			NJSWrapper.getSingleton().setLoginListener(
					new NJSWrapper.LoginListener() {
						@Override
						public void onSuccess() {
							// View changes are posted to the UI thread with runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pb.setVisibility(View.GONE);
									open.setClickable(true);
								}
							});
							// Builds {userInfo: {uid, nickname, avatar}} for modify_data, adding
							// avatar only when an upload has already produced a URL.
							JSONObject userInfo = new JSONObject();
							userInfo.put("uid", uid);
							userInfo.put("nickname", nickName);
							if (uploadUrl != null) {
								userInfo.put("avatar", uploadUrl);
							}
							JSONObject parameter = new JSONObject();
							parameter.put("userInfo", userInfo);
							NJSWrapper.getSingleton().emitToNode(
									"modify_data", parameter,
									new Callback() {
										@Override
										public void call(
												Object msg,
												final Message data) {
											// On code 200 the nickname and avatar are copied into
											// the session user and into the first stored UserInfo
											// row, if one exists; other codes change nothing
											// locally.
											if (data.getCode() == 200) {
												User user = NJSWrapper
														.getSingleton()
														.getSession()
														.getUser();
												user.setNickname(nickName);
												if (uploadUrl != null) {
													user.setAvatar(uploadUrl);
												}
												NJSWrapper.getSingleton().getSession().updateUser(user);
												UserInfo info = new UserInfoDao().findFirst();
												if (info != null) {
													User user2 = info.getUser();
													user2.setNickname(nickName);
													if (uploadUrl != null) {
														user2.setAvatar(uploadUrl);
													}
													info.setUser(user2);
													new UserInfoDao().update(info);
												}
											}
										}
									});
							// Navigation and finish() run right after emitting, without waiting
							// for the modify_data reply.
							if (fromType == 1) {
								Intent intent = new Intent();
								// fromType 1 also broadcasts login_from_webview app-wide before
								// opening the player with rid.
								intent.setAction("login_from_webview");
								AlvotroApplication.getInstance()
										.getApplicationContext()
										.sendBroadcast(intent);
								Intent i2 = new Intent(CompleteInfo.this,NewPlayerActivity.class);
								i2.putExtra("rid", rid);
								startActivity(i2);
							} else {
								Intent intent = new Intent(
										CompleteInfo.this,
										MainActivity.class);
								intent.putExtra("login", true);
								intent.putExtra("tabIndexClicked",
										loginIndex);
								// The invitation code is forwarded only when non-empty.
								if (!StringUtil.isNullOrEmpty(invitionCode)) {
									intent.putExtra("invitionCode", invitionCode);
								}
								startActivity(intent);
								overridePendingTransition(
										R.anim.umeng_socialize_fade_in,
										R.anim.umeng_socialize_fade_out);
							}
							finish();

						}

						@Override
						public void onError(String errorInfo) {
							// On failure the button is re-enabled and a connection-failure toast
							// is shown; nothing is emitted.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pb.setVisibility(View.GONE);
									open.setClickable(true);
									ToastUtil.ToastMessage(CompleteInfo.this,
											"服务器连接失败");
								}
							});
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// headPath and the resolver are refreshed before any branch, so getBitmap and makePhoto
		// can rely on them.
		headPath = imageUri.getPath();
		mContentResolver = this.getContentResolver();

		// A camera result goes to crop, whose result comes back as CAMERA_CROP_PHOTO.
		if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
			if (takePhontUtils != null) {
				takePhontUtils.cropImageEx(CAMERA_CROP_PHOTO, headPath);
			}
		}

		if (requestCode == CAMERA_CROP_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				head.setImageBitmap(getBitmap(headPath));
				// The receiver is registered before the upload starts and unregistered once the
				// callback sees status 3, whose message is stored as uploadUrl.
				mLoader.uploadReceiver.register(CompleteInfo.this);
				mLoader.initUploaderNative(headPath, null, "image",
						AlvotroBiz.getPhpServer(), new UploadCallback() {
							@Override
							public void call(UploadStatus data) {
								if (data.getStatus() == 3) {
									uploadUrl = data.getMessage();
									mLoader.uploadReceiver
											.unregister(CompleteInfo.this);
								}
							}
						});
			}

			// A result code of 0 equals RESULT_CANCELED, so cancelling the crop opens the camera
			// again. As in the TAKE_PHOTO branch, this is skipped while the helper is null.
			if (resultCode == Activity.RESULT_CANCELED && takePhontUtils != null) {
				takePhontUtils.launchCamera(null, AlvotroBiz.getChooseInfo());
			}
		}

		// A gallery pick is first copied into the temp file, then cropped; if the copy fails the
		// crop still runs on whatever the file already holds.
		if (requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
			makePhoto(data);
			if (takePhontUtils != null) {
				takePhontUtils.cropImageEx(CHOOSE_CROP_PHOTO, headPath);
			}
		}

		if (requestCode == CHOOSE_CROP_PHOTO && resultCode == Activity.RESULT_OK) {
			// uPath equals headPath here, since both come from imageUri.
			String uPath = imageUri.getPath();
			head.setImageBitmap(getBitmap(headPath));
			mLoader.uploadReceiver.register(CompleteInfo.this);
			mLoader.initUploaderNative(uPath, null, "image",
					AlvotroBiz.getPhpServer(), new UploadCallback() {
						@Override
						public void call(UploadStatus data) {
							if (data.getStatus() == 3) {
								uploadUrl = data.getMessage();
								mLoader.uploadReceiver
										.unregister(CompleteInfo.this);
							}
						}
					});
		}

		// Checked for any request code, independent of the branches above.
		if (resultCode == 12999) {
			ToastUtil.ToastMessage(CompleteInfo.this, "无效图片");
		}
	}

	// 解析相册数据存入缓存
	private void makePhoto(Intent data) {
		// Returns without copying if no resolver is set; onActivityResult sets it before calling
		// here. Any exception, such as a null data Uri, is logged and shown as a toast.
		try {
			if (mContentResolver == null) {
				return;
			}
			InputStream in = mContentResolver.openInputStream(data.getData());
			FileOutputStream os = new FileOutputStream(headPath);
			TakePhontUtils.copyStream(in, os);
			os.close();
			in.close();
		} catch (Exception e) {
			Log.e("CHOOSE_PHOTO exception", "Error while creating temp file", e);
			Toast.makeText(CompleteInfo.this, "无效的图片", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Public entry points that create the photo helper and launch the gallery or camera; their
	 * results come back through onActivityResult.
	 */
	public void chooseHeadPhoto() {
		takePhontUtils = new TakePhontUtils(CompleteInfo.this);
		takePhontUtils.launchPicChoose(null, AlvotroBiz.getChooseInfo());
	}

	public void takeHeadPhoto() {
		takePhontUtils = new TakePhontUtils(CompleteInfo.this);
		takePhontUtils.launchCamera(null, AlvotroBiz.getChooseInfo());
	}

	/**
	 * Decodes the file twice, first bounds only to read its size, then the pixels at a
	 * power-of-two sample size; returns null if no resolver is set or on an I/O error.
	 */
	private Bitmap getBitmap(String imagePath) {
		Uri uri = Uri.fromFile(new File(imagePath));
		InputStream in = null;
		try {
			if (mContentResolver == null) {
				return null;
			}
			in = mContentResolver.openInputStream(uri);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			NBSBitmapFactoryInstrumentation.decodeStream(in, null, option);
			in.close();
			int scale = 1;
			// Scale is 2 raised to the rounded base-2 log of longest side over 1024: 3000 px gives
			// about 1.55, rounds to 2, scale 4 and a 750 px bitmap; 1500 px gives scale 2; 1100 px
			// rounds to 0 and keeps scale 1.
			if (option.outHeight > IMAGE_MAX_SIZE || option.outWidth > IMAGE_MAX_SIZE) {
				// 按最接近的2的幂缩小，使长边不超过最大尺寸附近
				scale = (int) Math.pow(2.0d,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(option.outHeight, option.outWidth)) / Math.log(0.5)));
			}
			// 缩小图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			in = mContentResolver.openInputStream(uri);
			Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in, null,
					options);
			in.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file " + imagePath + " not found");
		} catch (IOException e) {
			Log.e(TAG, "file " + imagePath + " not found");
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the uploader's service binding; mLoader is nulled, so nothing may use it after
		// this.
		mLoader.unbindService(context);
		mLoader = null;
	}

}

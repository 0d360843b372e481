/*
 * Lets the user pick up to nine images or videos from a grid, switch albums through a slide-in
 * list, take a new photo with the camera, and return the picks to the caller. Media lists come
 * from MediaSelectorDomain through listener callbacks into updatePhotoList, which re-marks grid
 * items found in the selected list before the grid adapter gets them. The selected list is the
 * state shared by checkbox callbacks, preview launches and activity results, and each preview
 * screen may send back a replacement under "selected". ok() returns the list under "files" with
 * RESULT_OK, or RESULT_CANCELED when it is empty, and closes.
 */
package com.rentedor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.bitmap.ImageWorkFactory;
import com.rentedor.R;
import com.rentedor.domain.MediaSelectorDomain;
import com.rentedor.model.AlbumModel;
import com.rentedor.model.MediaModel;
import com.rentedor.ui.MediaItemView.onMediaItemCheckedListener;
import com.rentedor.ui.MediaItemView.onMediaItemClickListener;
import com.rentedor.util.AnimationUtil;
import com.rentedor.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc 图片/视频选择
 */
@SuppressLint("SdCardPath")
public class PhotoSelectorActivity extends Activity implements
		onMediaItemClickListener, onMediaItemCheckedListener,
		OnItemClickListener, OnClickListener {

	/**
	 * Request code for the preview opened after a camera shot. It differs from REQUEST_CAMERA and
	 * REQUEST_PHOTO so onActivityResult can tell the three results apart.
	 */
	private static final int PREVIEW_CAMERA = 100000;
    /** 相机拍摄图片 */
    private static final int REQUEST_CAMERA = 1;
	/**
	 * Request code for previews opened by a grid tap or by the preview button.
	 */
	public static final int REQUEST_PHOTO = 0;
	/**
	 * Upper bound on the size of selected, checked in catchPicture, onCheckedChanged and the
	 * camera result.
	 */
	public static final int MAX_SELECT_NUM = 9;
	private RelativeLayout layoutAlbum;
	private ListView lvAblum;
	private GridView gvPhotos;
	private TextView tvAlbum;
	private TextView tvTitle;
	private TextView tvPreview;
	private Button btnOk;
	private MediaSelectorDomain photoSelectorDomain;
	/**
	 * Can be replaced wholesale by the list a preview screen returns, so code must not keep an
	 * older reference to it.
	 */
	private ArrayList<MediaModel> selected;
	private AlbumAdapter albumAdapter;
	private ImgVideoSelectorAdapter photoAdapter;
    /**
     * Null until the first list reaches updatePhotoList. updatePhotos iterates it.
     */
    private List<MediaModel> mPhotos = null;

    /**
     * These three camera fields are saved in onSaveInstanceState and restored in onCreate. If the
     * activity is recreated while the camera app runs, the result handler still knows where the
     * photo was written.
     */
    private String mCameraImgFileName;// 图片文件名称
    private String mCameraImgPath; // 图片完整路径
    private Uri mCameraImgUri; // 图片的uri
    /**
     * Rebuilt on every onCreate and not saved.
     */
    private String mCameraPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The static context must be set before initFetchers runs, since the fetchers are created
        // right after it. It holds the application context, not this activity.
        StaticWrapper.APP_CONTEXT = getApplicationContext();
        // A non-null bundle means the activity is being recreated, possibly while waiting for a
        // camera result.
        if (savedInstanceState != null) {
            mCameraImgFileName = savedInstanceState.getString("camera_img_file_name");
            mCameraImgPath = savedInstanceState.getString("camera_img_path");
            mCameraImgUri = savedInstanceState.getParcelable("camera_img_uri");
        }
        ImageWorkFactory.initFetchers();

        // For a root of /storage/emulated/0, photos go to
        // /storage/emulated/0/alvotro/alvotroCamera. mkdirs returns false when the folder already
        // exists, and that result is ignored.
        String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath();

        mCameraPath= rootPath +"/alvotro/" + "alvotroCamera";
        File file  = new File(mCameraPath);
        file.mkdirs();

		// Must run before setContentView, or Android throws when the feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photoselector);
		photoSelectorDomain = new MediaSelectorDomain(getApplicationContext());
		selected = new ArrayList<MediaModel>();
		tvTitle = findViewById(R.id.tv_title_lh);
		gvPhotos = findViewById(R.id.gv_photos_ar);
		lvAblum = findViewById(R.id.lv_ablum_ar);
		btnOk = findViewById(R.id.btn_right_lh);
		tvAlbum = findViewById(R.id.tv_album_ar);
		tvPreview = findViewById(R.id.tv_preview_ar);
		layoutAlbum = findViewById(R.id.layout_album_ar);
		(btnOk).setOnClickListener(this);
		(tvAlbum).setOnClickListener(this);
		(tvPreview).setOnClickListener(this); 
		tvTitle.setText("图片和视频");
		tvAlbum.setText("图片和视频");
		// Handed to the grid adapter, which decides which cell opens the camera.
		OnClickListener cameraListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                catchPicture();
			}
		};
		// This activity serves as both the item-click listener and the check listener of the grid.
		photoAdapter = new ImgVideoSelectorAdapter(getApplicationContext(), new ArrayList<MediaModel>(),CommonUtils.getWidthPixels(this), this, this,cameraListener);
		gvPhotos.setAdapter(photoAdapter);
 
		albumAdapter = new AlbumAdapter(getApplicationContext(),new ArrayList<AlbumModel>());
		lvAblum.setAdapter(albumAdapter);
		lvAblum.setOnItemClickListener(this);
		findViewById(R.id.bv_back_lh).setOnClickListener(this);
		// Both loads start here. The recent list fills the grid through reccentListener, and the
		// albums fill the list through albumListener.
		photoSelectorDomain.getReccent(reccentListener);
		photoSelectorDomain.updateAlbum(albumListener);
 	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_img_file_name", mCameraImgFileName);
		outState.putString("camera_img_path", mCameraImgPath);
		outState.putParcelable("camera_img_uri", mCameraImgUri);
	}

	@Override
	protected void onDestroy() {
		// Frees adapter resources before the activity is torn down.
		photoAdapter.Free();
		super.onDestroy();
	}
 
	public interface OnLocalAlbumListener {
		void onAlbumLoaded(List<AlbumModel> albums);
	}

	private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {

		@Override
		public void onAlbumLoaded(List<AlbumModel> albums) {
			albumAdapter.update(albums);

		}

	};

	public interface OnLocalReccentListener {
		void onPhotoLoaded(List<MediaModel> photos);
	}

	private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {
		@Override
		public void onPhotoLoaded(List<MediaModel> photos) {
			updatePhotoList(photos);
		}

	};

	public interface OnAudioListener {
		void onAudioLoaded(List<MediaModel> audios);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right_lh) {
			ok();
		}else if (v.getId() == R.id.tv_album_ar) {
			album();
		} else if (v.getId() == R.id.tv_preview_ar) {
			priview();
		} else if (v.getId() == R.id.bv_back_lh) {
			finish();
		}

	}

    /**
     * 拍照
     */
    private void catchPicture(){

        // At the limit the camera is not opened at all.
        if(selected.size() >= MAX_SELECT_NUM){
            Toast.makeText(this, "你最多只能选择" + MAX_SELECT_NUM + "个图片或者视频", Toast.LENGTH_SHORT).show();
            return;
        }

        // The file name comes from the current millis, giving image<millis>.jpg inside
        // mCameraPath.
        long l = System.currentTimeMillis();
        mCameraImgFileName = "image" + l + ".jpg";
        mCameraImgPath=mCameraPath +"/"+ mCameraImgFileName;
        File file = new File(mCameraPath, mCameraImgFileName);
        mCameraImgUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file URI rather than
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImgUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // 图片的处理
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // Asks the media scanner to index the new file so later media queries include it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(mCameraImgUri);
            sendBroadcast(intent);
            // Waits 1500 ms before reading the file, builds an image model from its path and size,
            // then opens the camera preview. The preview opens even when the photo was not added
            // because the limit was reached. Any exception is dropped silently.
            gvPhotos.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String  url = mCameraImgPath;
                    try {
                            File file = new File(url);
                            long size = 0;
                            // File.length gives 0 for a missing file, so the size is 0 if the
                            // camera wrote nothing.
                            if (file != null) {
                                size = file.length();
                            }
                        MediaModel photoModel = new MediaModel();
                        photoModel.setmType(MediaModel.TYPE_IMG);
                        photoModel.getmPhoto().setOriginalPath(url);
                        photoModel.getmPhoto().setFileSize(size);
                        if (selected.size() < MAX_SELECT_NUM) {
                            selected.add(photoModel);
                        }
                        cameraPriview();
                    } catch (Exception e) {

                    }

                }
            },1500);

        }
		// After the camera preview, both lists are reloaded so the new shot appears. The returned
		// selection is adopted, and a confirmed preview finishes straight away through ok().
		if (requestCode == PREVIEW_CAMERA) {
			photoSelectorDomain.getReccent(reccentListener);
			photoSelectorDomain.updateAlbum(albumListener);
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("selected")) {
				selected = (ArrayList<MediaModel>) bundle.getSerializable("selected");
			}
			if (resultCode == RESULT_OK) {
				ok();
			}
		}
		// Runs for any result code. It adopts the returned selection, re-marks the grid against it
		// and refreshes the button labels.
		if (requestCode == REQUEST_PHOTO) {
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("selected")) {
				selected = (ArrayList<MediaModel>) bundle
						.getSerializable("selected");
				updatePhotos();
				photoAdapter.update(mPhotos);
				if (selected.isEmpty()) {
					btnOk.setEnabled(false);
					btnOk.setText("下一步");
					tvPreview.setEnabled(false);
					tvPreview.setText("预览");
				} else {
					btnOk.setEnabled(true);
					btnOk.setText("下一步" + "(" + selected.size() + "/"
							+ MAX_SELECT_NUM + ")");
					tvPreview.setEnabled(true);
					tvPreview.setText("预览(" + selected.size() + ")");
				}
			}
		}
		// With RESULT_OK both this block and the one above run, so the grid is re-marked and then
		// the activity finishes.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("selected")) {
				selected = (ArrayList<MediaModel>) bundle
						.getSerializable("selected");
			}
			ok();
		}
	}

	/**
	 * Resolves the intent's content URI to a file path by reading the DATA column of the first row
	 * of the query.
	 */
	public static String getPhotoPathByLocalUri(Context context, Intent res) {
		Uri uri = res.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn,
				null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String localPath = cursor.getString(columnIndex);
		cursor.close();
		return localPath;
	}

	/**
	 * Results go back under the key "files", while previews return under "selected".
	 */
	private void ok() {
		if (selected.isEmpty()) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("files", selected);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
		}
		finish();
	}
 
	/**
	 * Sends the selection under "photos". The camera preview uses "camera", and a grid tap uses
	 * "selected" plus a position and the album name.
	 */
	private void priview() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos", selected);
		CommonUtils.launchActivityForResult(this,PhotoPreviewActivity.class, bundle,REQUEST_PHOTO);
	}
	
	private void cameraPriview() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("camera", selected);
		CommonUtils.launchActivityForResult(this,PhotoPreviewActivity.class, bundle,PREVIEW_CAMERA);
	}
	
	/**
	 * Toggles the album panel based on its current visibility.
	 */
	private void album() {
		if (layoutAlbum.getVisibility() == View.GONE) {
			popAlbum();
		} else {
			hideAlbum();
		}
	}

	private void popAlbum() {
		layoutAlbum.setVisibility(View.VISIBLE);
			AnimationUtil animHelper = new AnimationUtil(getApplicationContext(),R.anim.translate_up_current).setLinearInterpolator();
			animHelper.startAnimation(layoutAlbum);
	}

	/**
	 * The slide-down animation starts before the panel is set to GONE in the same call.
	 */
	private void hideAlbum() {
			AnimationUtil animHelper = new AnimationUtil(getApplicationContext(),R.anim.translate_down).setLinearInterpolator();
			animHelper.startAnimation(layoutAlbum);
			layoutAlbum.setVisibility(View.GONE);
 	}

	/**
	 * Clears the selection and disables preview. The ok button is left as it is.
	 */
	private void reset() {
		selected.clear();
		tvPreview.setText("预览");
		tvPreview.setEnabled(false);
	}

	@Override
	public void onMediaItemClick(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("album", tvAlbum.getText().toString());
		bundle.putSerializable("selected", selected);
		CommonUtils.launchActivityForResult(this, PhotoPreviewActivity.class,bundle, REQUEST_PHOTO);
	}

	@Override
	public boolean onCheckedChanged(MediaModel mediaModel, CompoundButton buttonView,boolean isChecked) {
		boolean exceed = false;
		if (selected.size() >= MAX_SELECT_NUM && isChecked){
			exceed = true;
		}else{
			if (isChecked) {
				selected.add(mediaModel);
				tvPreview.setEnabled(true);
				btnOk.setEnabled(true);
			} else {
				selected.remove(mediaModel);
           }
			tvPreview.setText("预览(" + selected.size() + ")");
			(btnOk).setText("下一步" + "(" + selected.size() + "/" +MAX_SELECT_NUM + ")");
			// Once the last item is unchecked, both labels drop their counts and the buttons are
			// disabled.
			if (selected.isEmpty()) {
				btnOk.setEnabled(false);
				btnOk.setText("下一步");
				tvPreview.setEnabled(false);
				tvPreview.setText("预览");
			}
		}
		return exceed;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open album panel first and only leaves the activity when the panel is
		// hidden.
		if (layoutAlbum.getVisibility() == View.VISIBLE) {
			hideAlbum();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks only the tapped album as checked and clears the check on every other album.
		AlbumModel albumModel = (AlbumModel) parent.getItemAtPosition(position);
		for (int i = 0; i < parent.getCount(); i++) {
			AlbumModel album = (AlbumModel) parent.getItemAtPosition(i);
			if (i == position) {
				album.setCheck(true);
			} else {
				album.setCheck(false);
			}
		}
		albumAdapter.notifyDataSetChanged();
		hideAlbum();
		tvAlbum.setText(albumModel.getName());
		tvTitle.setText(albumModel.getName());
		// The album's media arrive through the same reccentListener, so the grid is replaced
		// through updatePhotoList.
		photoSelectorDomain.getAlbum(albumModel.getName(), reccentListener);
	}

	/**
	 * updatePhotos runs before the adapter update so the adapter receives items that are already
	 * re-marked, and the grid then scrolls to the top.
	 */
	private void updatePhotoList(List<MediaModel> photos) {
        mPhotos = photos;
		updatePhotos();
		photoAdapter.update(photos);
		gvPhotos.smoothScrollToPosition(0);
		if (selected.isEmpty()) {
			btnOk.setEnabled(false);
			btnOk.setText("下一步");
			tvPreview.setEnabled(false);
			tvPreview.setText("预览");
		} else {
			btnOk.setEnabled(true);
			btnOk.setText("下一步" + "(" + selected.size() + "/" + MAX_SELECT_NUM + ")");
			tvPreview.setEnabled(true);
			tvPreview.setText("预览(" + selected.size() + ")");
		}
	}

    /**
     * 更新状态
     */
    public void updatePhotos(){

        // Matches grid items to selected entries by original file path.
        String model_url = null;
        for (int i = 0;i < mPhotos.size();i++){

            MediaModel media = mPhotos.get(i);
            if(media.getmType() == MediaModel.TYPE_IMG){
                model_url = media.getmPhoto().getOriginalPath();
            }else if(media.getmType() == MediaModel.TYPE_VIDEO){
                model_url = media.getmVideo().getOriginalPath();
            }else if(media.getmType() == MediaModel.TYPE_AUDIO){
                model_url = media.getmAudio().getOriginalPath();
            }else if(media.getmType() == MediaModel.TYPE_CAMERA){
                // The camera cell has no file and is never checked.
                continue;
            }

            //重置状态
            media.setChecked(false);
            mPhotos.set(i , media);
            for(MediaModel item : selected){

                String item_url = null;
                if(item.getmType() == MediaModel.TYPE_IMG){
                    item_url = item.getmPhoto().getOriginalPath();
                }else if(item.getmType() == MediaModel.TYPE_VIDEO){
                    item_url = item.getmVideo().getOriginalPath();
                }else if(item.getmType() == MediaModel.TYPE_AUDIO){
                    item_url = item.getmAudio().getOriginalPath();
                }else if(item.getmType() == MediaModel.TYPE_CAMERA){
                    continue;
                }

                // On a match, the grid item takes over the original flag, and the selected entry
                // is swapped for the grid's own instance. That is the instance onCheckedChanged
                // later receives.
                if(model_url != null && item_url != null && model_url.equals(item_url)){
                    media.setChecked(true);
                    if(item.isOriginal()){
                        media.setOriginal(true);
                    }
                    mPhotos.set(i , media);
                    selected.remove(item);
                    selected.add(media);
                    // The break is required: selected was just modified, and continuing the
                    // for-each would throw ConcurrentModificationException.
                    break;
                }

            }

        }
    }

}

/*
 * Fills the preview from the launch extras in one of three ways, setting photos, mPreviewSelected
 * and current, then calls show. The album case loads asynchronously and shows only when the
 * callback arrives.
 */
package com.rentedor.ui;

import android.os.Bundle;

import com.rentedor.domain.MediaSelectorDomain;
import com.rentedor.model.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览: opened by PhotoSelectorActivity with "photos" (the chosen items), "camera" (the chosen
 * items ending with the new shot) or "position" + "album" + "selected" (an album page at the
 * tapped cell).
 */
public class PhotoPreviewActivity extends BasePhotoPreviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(getIntent().getExtras());
	}

	@SuppressWarnings("unchecked")
	protected void init(Bundle extras) {
		if (extras == null) {
			return;
		}
		if (extras.containsKey("photos")) {
			// 预览已选: the pager keeps every item while the selection can shrink
			photos = (List<MediaModel>) extras.getSerializable("photos");
			mPreviewSelected = new ArrayList<MediaModel>(photos);
			current = 0;
			show();
		} else if (extras.containsKey("camera")) {
			// 拍照后预览: the new shot is the last item
			isCamera = true;
			photos = (List<MediaModel>) extras.getSerializable("camera");
			mPreviewSelected = new ArrayList<MediaModel>(photos);
			current = photos.size() - 1;
			show();
		} else if (extras.containsKey("album")) {
			mPreviewSelected = (ArrayList<MediaModel>) extras.getSerializable("selected");
			if (mPreviewSelected == null) {
				mPreviewSelected = new ArrayList<MediaModel>();
			}
			final int position = extras.getInt("position", 0);
			// The album is read through MediaSelectorDomain with the application context, and the
			// result arrives in onPhotoLoaded.
			new MediaSelectorDomain(getApplicationContext()).getAlbum(extras.getString("album"),
					new PhotoSelectorActivity.OnLocalReccentListener() {
						@Override
						public void onPhotoLoaded(List<MediaModel> list) {
							// The grid counts the camera cell, the pager does not.
							List<MediaModel> items = new ArrayList<MediaModel>();
							int index = position;
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getmType() == MediaModel.TYPE_CAMERA) {
									if (i < position) {
										// Example: list [camera, a, b, c] with position 2, cell b:
										// the camera cell before it lowers index to 1, items
										// become [a, b, c], and current 1 is b.
										index--;
									}
								} else {
									items.add(list.get(i));
								}
							}
							photos = items;
							// Clamped into the list: an empty list gives min(index, -1) = -1,
							// raised to 0.
							current = Math.max(0, Math.min(index, items.size() - 1));
							show();
						}
					});
		}
	}

	private void show() {
		bindData();
		// updatePercent runs only when there is something to show.
		if (photos != null && !photos.isEmpty()) {
			updatePercent();
		}
	}
}

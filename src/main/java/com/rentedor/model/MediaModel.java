/*
 * Describes one entry of a media picker grid, where an integer type code says whether it is an
 * image, video, camera tile or audio item, and views read only the payload that matches it. Each
 * payload starts as an empty instance, so its getter returns non-null unless a setter was given
 * null.
 */
package com.rentedor.model;

import java.io.Serializable;

public class MediaModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_IMG = 10000;
	public static final int TYPE_VIDEO = 10001;
	public static final int TYPE_CAMERA = 10002; //拍照
	public static final int TYPE_AUDIO = 10003;//录音上传
	private boolean isOriginal;
	/**
	 * Set by MediaItemView whenever its checkbox changes, and read back by the adapter to restore
	 * the checkbox when a recycled cell is bound again.
	 */
	private boolean isChecked;
	private int mType;
	private PhotoModel mPhoto=new PhotoModel();
	private VideoModel mVideo=new VideoModel();
	private AudioModel mAudio=new AudioModel();


	public boolean isOriginal() {
		return isOriginal;
	}

	public void setOriginal(boolean original) {
		isOriginal = original;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public PhotoModel getmPhoto() {
		return mPhoto;
	}

	public void setmPhoto(PhotoModel mPhoto) {
		this.mPhoto = mPhoto;
	}

	public VideoModel getmVideo() {
		return mVideo;
	}
	
	public void setmVideo(VideoModel mVideo) {
		this.mVideo = mVideo;
	}

	public AudioModel getmAudio() {
		return mAudio;
	}

	public void setmAudio(AudioModel mAudio) {
		this.mAudio = mAudio;
	}
}

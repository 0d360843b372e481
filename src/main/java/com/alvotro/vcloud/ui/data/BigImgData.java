/*
 * A plain data holder for one image resource. It holds three URLs for its sizes, an id, a title
 * and short text, a like count and liked flag, tags, a file size and an original flag. It has
 * getters and setters and no checks or logic. Until set, strings and the tag array are null,
 * numbers are 0 and flags are false.
 */
package com.alvotro.vcloud.ui.data;

public class BigImgData {

	private String thumbnail_url;
	private String normal_url;
	private String original_url;
	private long resource_id;

	private String title;
	private String short_content;
	private long thumb_up_count;
	private String[] tags;
	private boolean is_thumb_up;
	private long file_size;
	private boolean is_original;

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public String getNormal_url() {
		return normal_url;
	}

	public void setNormal_url(String normal_url) {
		this.normal_url = normal_url;
	}

	public String getOriginal_url() {
		return original_url;
	}

	/**
	 * The setter for original_url keeps the name setOriginal_urlString, so code that binds by
	 * setter name will not pair it with getOriginal_url.
	 */
	public void setOriginal_urlString(String original_url) {
		this.original_url = original_url;
	}

	public long getResource_id() {
		return resource_id;
	}

	public void setResource_id(long resource_id) {
		this.resource_id = resource_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShort_content() {
		return short_content;
	}

	public void setShort_content(String short_content) {
		this.short_content = short_content;
	}

	public long getThumb_up_count() {
		return thumb_up_count;
	}

	public void setThumb_up_count(long thumb_up_count) {
		this.thumb_up_count = thumb_up_count;
	}

	/**
	 * Boolean getters use a get prefix, not is, giving getIs_thumb_up and getIs_original.
	 */
	public boolean getIs_thumb_up() {
		return is_thumb_up;
	}

	public void setIs_thumb_up(boolean is_thumb_up) {
		this.is_thumb_up = is_thumb_up;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through getTags.
	 */
	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String[] getTags() {
		return tags;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public boolean getIs_original() {
		return is_original;
	}

	public void setIs_original(boolean is_original) {
		this.is_original = is_original;
	}

}

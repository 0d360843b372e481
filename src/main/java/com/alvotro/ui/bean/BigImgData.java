/*
 * Holds one image resource's URLs, ids, counts, flags and image-package position, and carries it
 * between Android components as a Parcelable. writeToParcel flattens the fields in a fixed
 * sequence, and CREATOR.createFromParcel reads them back in that same sequence into a fresh
 * instance made with the no-argument constructor, so the two methods together define one format.
 * The getters and setters are plain field access with no checks.
 */
package com.alvotro.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BigImgData implements Parcelable
{
	/**
	 * Kept separate from resource_id; both are parcelled as longs, resource_id first and
	 * firstResource_id right after it.
	 */
	private long firstResource_id;
	private String thumbnail_url;
	private String normal_url;
	private String original_url;
	private long resource_id;
	private String title;
	private String short_content;
	private long thumb_up_count;
	private boolean is_thumb_up;
	private String[] tags;
	private long    file_size;
	private boolean is_original;
	private String  share_id;
	private int     width;
	private int     height;

	private long sendTime;
	private String peopleUrl;
	//是否是多图
	private boolean isImagePackage;
	//有多少张图
	private int imagePackageCount;
	//第几张图
	private int imagePackagePosition;
	/**
	 * Starts at 0, the same as an unset long; createFromParcel overwrites it with the parcelled
	 * value.
	 */
	private long commentCount = 0;

	private long uid;
	private long thumbup_add_time;
	private long addtime;

	/**
	 * No-argument constructor used by CREATOR, which then assigns each parcelled field directly
	 * instead of going through the setters.
	 */
	public BigImgData()
	{
	}

	/**
	 * Android finds this field by name when rebuilding instances, so it must stay public, static,
	 * final and named CREATOR.
	 */
	public static final Creator<BigImgData> CREATOR = new Creator<BigImgData>()
	{
		@Override
		public BigImgData createFromParcel(Parcel in)
		{
			// Reads must match writeToParcel's order and types exactly. For example, resource_id
			// is the fourth value and firstResource_id the fifth, so swapping these two reads
			// would silently exchange the ids rather than fail.
			BigImgData bigImgData = new BigImgData();
			bigImgData.thumbnail_url = in.readString();
			bigImgData.normal_url = in.readString();
			bigImgData.original_url = in.readString();
			bigImgData.resource_id = in.readLong();
			bigImgData.firstResource_id = in.readLong();
			bigImgData.title = in.readString();
			bigImgData.short_content = in.readString();
			bigImgData.thumb_up_count = in.readLong();
			// Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads
			// back as true.
			bigImgData.is_thumb_up = in.readByte() != 0;
			// Paired with writeStringArray: a null array is written as a null marker and comes
			// back as null, and an empty array comes back empty.
			bigImgData.tags = in.createStringArray();
			bigImgData.file_size = in.readLong();
			bigImgData.is_original = in.readByte() != 0;
			bigImgData.share_id = in.readString();
			bigImgData.uid = in.readLong();
			bigImgData.thumbup_add_time = in.readLong();
			bigImgData.isImagePackage = in.readByte() != 0;
			bigImgData.imagePackageCount = in.readInt();
			bigImgData.imagePackagePosition = in.readInt();
			bigImgData.commentCount = in.readLong();
			bigImgData.sendTime = in.readLong();
			bigImgData.peopleUrl = in.readString();
			return bigImgData;
		}

		@Override
		public BigImgData[] newArray(int size)
		{
			// Returns an array of the requested length with every slot null, for Parcel's
			// typed-array reading.
			return new BigImgData[size];
		}
	};

	@Override
	public int describeContents()
	{
		// None of the fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(thumbnail_url);
		parcel.writeString(normal_url);
		parcel.writeString(original_url);
		parcel.writeLong(resource_id);
		parcel.writeLong(firstResource_id);
		parcel.writeString(title);
		parcel.writeString(short_content);
		parcel.writeLong(thumb_up_count);
		parcel.writeByte((byte) (is_thumb_up ? 1 : 0));
		parcel.writeStringArray(tags);
		parcel.writeLong(file_size);
		parcel.writeByte((byte) (is_original ? 1 : 0));
		parcel.writeString(share_id);
		parcel.writeLong(uid);
		parcel.writeLong(thumbup_add_time);
		parcel.writeByte((byte) (isImagePackage ? 1 : 0));
		parcel.writeInt(imagePackageCount);
		parcel.writeInt(imagePackagePosition);
		parcel.writeLong(commentCount);
		parcel.writeLong(sendTime);
		parcel.writeString(peopleUrl);
	}

	public long getUid()
	{
		return uid;
	}

	public void setUid(long uid)
	{
		this.uid = uid;
	}

	public long getThumbup_add_time()
	{
		return thumbup_add_time;
	}

	public void setThumbup_add_time(long thumbup_add_time)
	{
		this.thumbup_add_time = thumbup_add_time;
	}

	public long getAddtime()
	{
		return addtime;
	}

	public void setAddtime(long addtime)
	{
		this.addtime = addtime;
	}

	public String getThumbnail_url()
	{
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url)
	{
		this.thumbnail_url = thumbnail_url;
	}

	public String getNormal_url()
	{
		return normal_url;
	}

	public void setNormal_url(String normal_url)
	{
		this.normal_url = normal_url;
	}

	public String getOriginal_url()
	{
		return original_url;
	}

	public void setOriginal_url(String original_url)
	{
		this.original_url = original_url;
	}

	public long getResource_id()
	{
		return resource_id;
	}

	public void setResource_id(long resource_id)
	{
		this.resource_id = resource_id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getShort_content()
	{
		return short_content;
	}

	public void setShort_content(String short_content)
	{
		this.short_content = short_content;
	}

	public long getThumb_up_count()
	{
		return thumb_up_count;
	}

	public void setThumb_up_count(long thumb_up_count)
	{
		this.thumb_up_count = thumb_up_count;
	}

	public boolean getIs_thumb_up()
	{
		return is_thumb_up;
	}

	public void setIs_thumb_up(boolean is_thumb_up)
	{
		this.is_thumb_up = is_thumb_up;
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getTags.
	 */
	public void setTags(String[] tags)
	{
		this.tags = tags;
	}

	public String[] getTags()
	{
		return tags;
	}

	public long getFile_size()
	{
		return file_size;
	}

	public void setFile_size(long file_size)
	{
		this.file_size = file_size;
	}

	public boolean getIs_original()
	{
		return is_original;
	}

	public void setIs_original(boolean is_original)
	{
		this.is_original = is_original;
	}

	public String getShare_id()
	{
		return share_id;
	}

	public void setShare_id(String share_id)
	{
		this.share_id = share_id;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public boolean getIsImagePackage()
	{
		return isImagePackage;
	}

	public void setIsImagePackage(boolean isImagePackage)
	{
		this.isImagePackage = isImagePackage;
	}

	public int getImagePackageCount()
	{
		return imagePackageCount;
	}

	public void setImagePackageCount(int imagePackageCount)
	{
		this.imagePackageCount = imagePackageCount;
	}

	public int getImagePackagePosition()
	{
		return imagePackagePosition;
	}

	public void setImagePackagePosition(int imagePackagePosition)
	{
		this.imagePackagePosition = imagePackagePosition;
	}

	public long getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(long commentCount)
	{
		this.commentCount = commentCount;
	}

	public long getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	public String getPeopleUrl()
	{
		return peopleUrl;
	}

	public void setPeopleUrl(String peopleUrl)
	{
		this.peopleUrl = peopleUrl;
	}

	public long getFirstResource_id()
	{
		return firstResource_id;
	}

	public void setFirstResource_id(long firstResource_id)
	{
		this.firstResource_id = firstResource_id;
	}
}

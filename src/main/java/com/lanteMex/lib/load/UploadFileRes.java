/*
 * Reply to one uploaded data block. Fields are bound by @SerializedName keys: the block marker, a
 * finished flag, the file URL and a picture item.
 */
package com.lanteMex.lib.load;

import com.google.gsons.annotations.SerializedName;
import com.lanteMex.lib.data.ZHPicture;

import java.io.Serializable;

public class UploadFileRes implements Serializable {

    private static final long serialVersionUID = 6241097933750821453L;

    @SerializedName("cblock")
    public int cblock;// 当前上传数据块标识

    @SerializedName("isfinished")
    public int isfinished;// 上传是否完成

    @SerializedName("url")
    public String url;// 文件下载地址

    @SerializedName("item")
    public ZHPicture picItem;
}

/*
 * Static helpers that build a FileUpload from a SelFileInfo and find a chat message by its upload
 * id.
 */
package com.alvotro.util;

import com.alvotro.entity.ChatMessage;
import com.alvotro.vcloud.ui.data.FileUpload;
import com.alvotro.vcloud.ui.data.SelFileInfo;

import java.util.ArrayList;

public class UploadUtils {

    /**
     * Copies URL, task id and type, and keeps a reference to the source info on the result.
     */
    public static FileUpload SelFileInfoToFileobj(SelFileInfo mFileInfo ){
        FileUpload  mFileObj = new FileUpload();
        mFileObj.setUrl( mFileInfo.getFileUrl() );
        mFileObj.setTaskId(mFileInfo.getTaskId());
        mFileObj.setType( mFileInfo.getType() );
        mFileObj.setFileInfo(mFileInfo);
        return mFileObj;
    }

    public static ChatMessage getUploadIdMessage(ArrayList<ChatMessage> dataList ,String uploadId  ){
        ChatMessage mmm = null;
        // Scans from the end of the list, so the last matching message wins. Returns null when no
        // message matches.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            ChatMessage m = dataList.get(i);
            if (m.getUploadId().equals(uploadId )) {
                mmm = m;
                break;
            }
        }
        return mmm;
    }

}

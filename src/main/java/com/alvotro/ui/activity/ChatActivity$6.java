/*
 * Reports upload progress for chat messages back into the ChatActivity list. Each callback scans
 * activity.mDataList from its end for the latest type-18 message whose link equals the uploaded
 * file path. It then posts the change to activity.mHandler, so the message and adapter are touched
 * only from that handler's thread. finish also requires the message's resource id to equal mid.
 */
package com.alvotro.ui.activity;

import com.alvotro.av.upload.RefreshLiveStopProgressCallback;
import com.alvotro.entity.ChatMessage;

class ChatActivity$6 implements RefreshLiveStopProgressCallback {
    final /* synthetic */ ChatActivity activity;

    ChatActivity$6(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    /**
     * Only the first match from the end is updated. With no match or an empty list, nothing
     * happens.
     */
    public void refresh(String filePath, long totalSize, long uploadedSize, long mid) {
        if (!this.activity.mDataList.isEmpty()) {
            for (int i = this.activity.mDataList.size() - 1; i >= 0; i--) {
                ChatMessage chatMessage = (ChatMessage) this.activity.mDataList.get(i);
                final ChatMessage messageEntity = chatMessage;
                final long uploaded = uploadedSize;
                final long total = totalSize;
                if (chatMessage.getType() == 18 && messageEntity.getLink().equals(filePath)) {
                    this.activity.mHandler.post(new Runnable() {
                        public void run() {
                            updateSendProgress(uploaded, total, messageEntity);
                        }
                    });
                    return;
                }
            }
            return;
        }
    }

    /**
     * Progress is uploaded divided by total as a whole percent, truncated: 512 of 2048 gives 25. A
     * zero upload with a positive total counts as 1, so 0 of 50 shows 2 instead of 0. 0 of 0
     * divides to NaN, which the int cast turns into 0.
     */
    void updateSendProgress(long uploadedSize, long totalSize, ChatMessage messageEntity) {
        if (uploadedSize == 0 && totalSize > 0) {
            uploadedSize = 1;
        }
        messageEntity.setSendProgress((int) ((((double) uploadedSize) / Double.parseDouble(String.valueOf(totalSize))) * 100.0d));
        this.activity.mAdapter.notifyDataSetChanged();
    }

    public void finish(String filePath, long mid) {
        if (!this.activity.mDataList.isEmpty()) {
            for (int i = this.activity.mDataList.size() - 1; i >= 0; i--) {
                ChatMessage chatMessage = (ChatMessage) this.activity.mDataList.get(i);
                final ChatMessage messageEntity = chatMessage;
                if (chatMessage.getType() == 18 && messageEntity.getLink().equals(filePath) && messageEntity.getResourceId() == mid) {
                    this.activity.mHandler.post(new Runnable() {
                        public void run() {
                            markFinished(messageEntity);
                        }
                    });
                    return;
                }
            }
            return;
        }
    }

    /**
     * Forces 100 whatever progress was last reported.
     */
    final void markFinished(ChatMessage messageEntity) {
        messageEntity.setSendProgress(100);
        this.activity.mAdapter.notifyDataSetChanged();
    }
}

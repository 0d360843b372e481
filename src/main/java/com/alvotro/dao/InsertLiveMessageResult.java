/*
 * Carries the outcome of inserting a live message: an error text, the message itself, and the two
 * flags delPre and update. All four are set in the constructor, and the message and both flags can
 * be read and replaced afterwards.
 */
package com.alvotro.dao;

import com.alvotro.entity.LiveMessage;

public class InsertLiveMessageResult {
    private String err;
    private LiveMessage message;
    private boolean delPre;
    private boolean update;

    public InsertLiveMessageResult(String err, LiveMessage message, boolean delPre, boolean update) {
        this.err = err;
        this.message = message;
        this.delPre = delPre;
        this.update = update;
    }

    public LiveMessage getMessage() {
        return message;
    }

    public void setMessage(LiveMessage message) {
        this.message = message;
    }

    public boolean isDelPre() {
        return delPre;
    }

    public void setDelPre(boolean delPre) {
        this.delPre = delPre;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}

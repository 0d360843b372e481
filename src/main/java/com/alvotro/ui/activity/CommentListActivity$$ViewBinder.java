/*
 * Connects CommentListActivity's view fields to the views of its layout, and releases them again.
 * bind looks up each of the seven ids in source through ButterKnife's Finder and casts the view to
 * the field's type. A missing view or a wrong type makes the finder throw, naming the quoted field
 * in the message. unbind sets the same fields back to null, so it belongs after bind, once the
 * views are no longer used.
 */
package com.alvotro.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvotro.ui.widgets.SmartEditText;
import com.alvotro.ui.widgets.face.FaceRelativeLayout;
import com.alvotro.vcloud.R;

public class CommentListActivity$$ViewBinder<T extends CommentListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each id here matches the one in that field's @Bind annotation in CommentListActivity, so
        // both must change together.
        target.commentsView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.comments_list, "field 'commentsView'"), R.id.comments_list, "field 'commentsView'");
        target.mFaceRelative = (FaceRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.player_face_custom_layout, "field 'mFaceRelative'"), R.id.player_face_custom_layout, "field 'mFaceRelative'");
        target.mFaceLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.chat_emoji_layout, "field 'mFaceLayout'"), R.id.chat_emoji_layout, "field 'mFaceLayout'");
        target.mFaceTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.chat_face_view, "field 'mFaceTextView'"), R.id.chat_face_view, "field 'mFaceTextView'");
        target.et_sendmessage = (SmartEditText) finder.castView((View) finder.findRequiredView(source, R.id.chat_inputview, "field 'et_sendmessage'"), R.id.chat_inputview, "field 'et_sendmessage'");
        target.mSend = (Button) finder.castView((View) finder.findRequiredView(source, R.id.bt_send, "field 'mSend'"), R.id.bt_send, "field 'mSend'");
        target.mEmpty = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.comment_empty, "field 'mEmpty'"), R.id.comment_empty, "field 'mEmpty'");
    }

    @Override
    public void unbind(T target) {
        target.commentsView = null;
        target.mFaceRelative = null;
        target.mFaceLayout = null;
        target.mFaceTextView = null;
        target.et_sendmessage = null;
        target.mSend = null;
        target.mEmpty = null;
    }
}

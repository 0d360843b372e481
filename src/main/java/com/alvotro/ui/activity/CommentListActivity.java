/*
 * Shows the comments on one resource, lets the current user post a comment or a reply, and lets
 * them delete comments they may remove. The resource id and its owner's uid come from the
 * launching intent, and the current uid comes from NJSWrapper. Every server call goes through
 * NJSWrapper.emitToNode, and each callback posts its list and view changes through handler before
 * notifying commentAdapter. Tapping a comment stores its index in pos, which the send button hands
 * to addComment so the post goes out as a reply.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.CommentInfo;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.ui.adapter.CommentListAdapter;
import com.alvotro.ui.widgets.SmartEditText;
import com.alvotro.ui.widgets.face.FaceRelativeLayout;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.util.StringUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    @Bind(R.id.chat_face_view)
    TextView mFaceTextView;
    @Bind(R.id.chat_inputview)
    SmartEditText et_sendmessage;
    @Bind(R.id.bt_send)
    Button mSend;
    @Bind(R.id.chat_emoji_layout)
    RelativeLayout mFaceLayout;
    @Bind(R.id.player_face_custom_layout)
    FaceRelativeLayout mFaceRelative;
    @Bind(R.id.comments_list)
    ListView commentsView;
    @Bind(R.id.comment_empty)
    RelativeLayout mEmpty;
    /**
     * Created when the activity object is constructed, so it posts to the main thread. Server
     * callbacks use it for every list and view change.
     */
    private Handler handler = new Handler();
    private long rid;
    private CommentListAdapter commentAdapter;
    /**
     * Index in commentInfos of the comment being replied to, -1 for none. It resets to -1 after each
     * successful post.
     */
    private int pos=-1;
    /**
     * creatorUid is the resource owner's uid from the intent and allows deleting any comment. uid
     * is the current user's, compared with each comment's creator.uid for delete and reply rights.
     */
    long creatorUid, uid;
    /**
     * Null until get_resource_comments answers. New posts go in at index 0, and positions from the
     * list view index straight into it.
     */
    List<CommentInfo> commentInfos;
    private CommentListActivity mAct;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        ButterKnife.bind(this);
        mAct = this;
        uid = NJSWrapper.getSingleton().getUid();
        commentsView.setOnItemLongClickListener(this);
        commentsView.setOnItemClickListener(this);
        // Any touch on the list resets the hint and hides the keyboard and emoji panel. Returning
        // false lets the list still scroll and handle clicks. pos keeps its value.
        commentsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_sendmessage.setHint("输入评论");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
                if (mFaceLayout.getVisibility() == View.VISIBLE) {
                    mFaceLayout.setVisibility(View.GONE);
                }
                mFaceTextView.setBackgroundResource(R.drawable.chat_face);
                return false;
            }
        });
        findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an entry of only whitespace count as empty.
                String content = et_sendmessage.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtil.ToastMessage(mAct, "不能发送空评论");
                } else {
                    // The post is asynchronous, so the field is cleared and the keyboard hidden
                    // before the server answers, even if the post then fails.
                    addComment(content, pos);
                    et_sendmessage.setText("");
                    et_sendmessage.setHint("输入评论");
                    mFaceLayout.setVisibility(View.GONE);
                    mFaceTextView.setBackgroundResource(R.drawable.chat_face);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
                }
            }
        });
        Intent intent = getIntent();
        // Both default to 0 when the intent lacks them, and a rid of 0 is then sent in every
        // request.
        creatorUid = intent.getLongExtra("creatorUid", 0);
        rid = intent.getLongExtra("rid", 0);
        getCommentList(rid);
    }

    /**
     * Sends the comment. On a 200 reply whose body does not contain "fromRedis", it builds the new
     * entry locally instead of reloading the list. The entry takes the reply's cid and add_time,
     * the text, and the current user's avatar, nickname and uid, and is prepended.
     */
    private void addComment(final String content, final int position) {
        JSONObject json = new JSONObject();
        json.put("rid", rid);
        json.put("content", content);
        json.put("resource_owner_id", creatorUid);
        // A reply id is only sent when a comment was tapped and it is not the user's own comment.
        if (position >= 0)
            if (commentInfos.get(position).creator.uid != uid)
                json.put("replyId", commentInfos.get(position).creator.uid);
        // position is read again inside the callback, so it must still index the same comment when
        // the reply arrives.
        NJSWrapper.getSingleton().emitToNode("add_resource_comment", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                try {
                    if (data.getCode() == 200) {
                        if (!data.getBody().toString().contains("fromRedis")) {
                            CommentInfo commentInfo = new CommentInfo();
                            commentInfo.replyer = new CommentInfo.ReplyerBean();
                            commentInfo.creator = new CommentInfo.CreatorBean();
                            commentInfo.cid = data.getBody().getLongValue("cid");
                            commentInfo.creator.avatar = NJSWrapper.getSingleton().getUser().getAvatar();
                            commentInfo.creator.nickname = NJSWrapper.getSingleton().getUser().getNickname();
                            commentInfo.creator.uid = NJSWrapper.getSingleton().getUid();
                            commentInfo.add_time = data.getBody().getLongValue("add_time");
                            commentInfo.content = content;
                            // The replyer fields use the same test that added replyId, so the
                            // local entry matches what was sent.
                            if (position >= 0)
                                if (commentInfos.get(position).creator.uid != uid) {
                                    commentInfo.replyer.uid = commentInfos.get(position).creator.uid;
                                    commentInfo.replyer.nickname = commentInfos.get(position).creator.nickname;
                                }
                            // pos is cleared only on this branch. After a failed or "fromRedis"
                            // reply, the reply target stays for the next send.
                            pos=-1;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    commentInfos.add(0, commentInfo);
                                    mEmpty.setVisibility(View.GONE);
                                    commentAdapter.notifyDataSetChanged();
                                }
                            });
                            // Tells the launching activity that a comment was added. This happens
                            // only on the branch that adds one.
                            setResult(Activity.RESULT_OK);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, such as a missing body or a list not
                    // yet loaded, is printed and dropped, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for up to 20 comments on rid from time 0 to now, starting at cid 0. The returned order
     * is then reversed in place, so [a, b, c] is shown as [c, b, a].
     */
    public void getCommentList(long rid) {
        JSONObject json = new JSONObject();
        json.put("start_time", 0);
        json.put("end_time", System.currentTimeMillis());
        json.put("start_cid", 0);
        json.put("rid", rid);
        json.put("is_reserved", false);
        json.put("rowCount", 20);
        NJSWrapper.getSingleton().emitToNode("get_resource_comments", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (data.getCode() == 200) {
                    String history = data.getBody().getString("comments");
                    commentInfos = JSON.parseArray(history, CommentInfo.class);
                    Collections.reverse(commentInfos);
                }
                // This runs even on a non-200 reply, so an empty list stands in when nothing was
                // loaded.
                if (commentInfos == null) commentInfos = new ArrayList<CommentInfo>();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initCommentView(commentInfos);
                    }
                });
            }
        });
    }

    /**
     * comments is the same list as commentInfos. The first call creates the adapter, and later
     * calls only notify it, skipping that when the list is empty.
     */
    private void initCommentView(List comments) {
        if (commentInfos.size() == 0) mEmpty.setVisibility(View.VISIBLE);
        if (commentAdapter == null) {
            commentAdapter = new CommentListAdapter(this, comments);
            commentsView.setAdapter(commentAdapter);
        } else if (comments != null && comments.size() > 0) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the delete dialog when the user owns the resource (for any comment) or wrote the
     * long-pressed comment; otherwise no dialog appears. Returning true in every case consumes the
     * press, so onItemClick is not also called.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final Dialog dialog = new Dialog(mAct, R.style.message_longclick);
        View v = LayoutInflater.from(mAct).inflate(R.layout.player_delete_layout, null);
        TextView tvDel = v.findViewById(R.id.comment_longclick_delete);
        if (uid == creatorUid) {
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(commentInfos.get(position));
                    dialog.dismiss();
                }
            });
        } else if (commentInfos.get(position).creator.uid == uid) {
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(commentInfos.get(position));
                    dialog.dismiss();
                }
            });
        } else {
            return true;
        }
        dialog.setContentView(v);
        dialog.show();
        return true;
    }

    /**
     * Sends cid, add_time, the current uid as operator, rid, and the comment author's uid as
     * resource_owner_id. Only a 200 reply removes the entry; any other reply leaves the list
     * unchanged.
     */
    private void deleteComment(final CommentInfo commentInfo) {
        JSONObject json = new JSONObject();
        json.put("cid", commentInfo.cid);
        json.put("add_time", commentInfo.add_time);
        json.put("operator_uid", uid);
        json.put("rid", rid);
        json.put("resource_owner_id", commentInfo.creator.uid);
        NJSWrapper.getSingleton().emitToNode("delete_resource_comment", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (data.getCode() == 200) {
                    // Removal is by object, so it still works if the position changed while the
                    // request was pending; it runs on the main thread, where the list is drawn.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            commentInfos.remove(commentInfo);
                            if (commentInfos.size() == 0) mEmpty.setVisibility(View.VISIBLE);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Taps are ignored when uid is 0 or when the comment is the user's own. Otherwise the
        // index goes to pos, and the hint shows "@" plus the author's nickname.
        if (uid != 0)
            if (commentInfos.get(position).creator.uid != uid) {
                pos=position;
                et_sendmessage.requestFocus();
                et_sendmessage.setHint("@" + commentInfos.get(position).creator.nickname);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_sendmessage, 0);
            }
    }

    /**
     * Holds the input field's on-screen y from the previous layout pass, not a height.
     */
    private int keyboardHeight;
    /**
     * On each layout pass while the emoji panel is hidden, a rise of the input field by more than
     * the pixel value StringUtils.dpTopx gives for 200 is taken as the keyboard's height. Example:
     * a previous y of 1800, a new y of 1000 and a threshold of 600 give a gap of 800. That gap
     * sizes mFaceRelative, and 850 is stored as "system_inputview_height".
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int[] location = new int[2];
            et_sendmessage.getLocationOnScreen(location);
            int y = location[1];
            if (mFaceLayout.getVisibility() == View.GONE) {
                int heightDiff = keyboardHeight - y;
                if (heightDiff > StringUtils.dpTopx(mAct, 200.0F)) {
                    SharePreferenceManager.getInstance(mAct).setValue("system_inputview_height", heightDiff + 50);
                    mFaceRelative.setFaceLayoutHeight(heightDiff);
                }
            }
            // Updated on every pass, also while the emoji panel is shown, so the next comparison
            // starts from the latest position.
            keyboardHeight = y;
        }
    };
}

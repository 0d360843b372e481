/*
 * Lists live and video messages passed in through the dataList extra. onCreate turns each
 * ChatMessage into a LiveList row for LiveListAdapter. It then asks the node for each message's
 * resource info and writes tracker, viewer, comment and thumb-up counts into the matching row
 * before refreshing the adapter. Rows and messages share positions, so a tap opens the ChatMessage
 * at that position through Utils.openVedioOrLive.
 */
package com.alvotro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.ResourceInfo;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.ui.adapter.LiveListAdapter;
import com.alvotro.ui.bean.LiveList;
import com.alvotro.util.StringUtils;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;

import java.util.ArrayList;

public class LiveListActivity extends BaseActivity {
    private TextView mTitleView, mBackTextView;
    private ListView mLisViwe;
    /**
     * Built from mChatMessageList with one row per message in the same order, and both the click
     * handler and the stats loop depend on that index match.
     */
    private ArrayList<LiveList> mDataList;
    private ArrayList<ChatMessage> mChatMessageList;

    /**
     * Created only when there is at least one row.
     */
    LiveListAdapter mAdapter;
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_layout);
        init();
        // Must come after init, which looks up the text views this resizes.
        setTextViewSize();
        mChatMessageList = getIntent().getParcelableArrayListExtra("dataList");
        mDataList = dealChatMessageList(mChatMessageList);
        // dealChatMessageList never returns null, so an empty list simply leaves the list view
        // without an adapter.
        if (mDataList != null && !mDataList.isEmpty()) {
            mAdapter = new LiveListAdapter(mDataList, this);
            mLisViwe.setAdapter(mAdapter);
        }
        // The position indexes the original messages, not the rows, so the full ChatMessage is
        // what gets opened.
        mLisViwe.setOnItemClickListener((parent, view, position, id) -> Utils.openVedioOrLive(LiveListActivity.this, mHandler, mChatMessageList.get(position), null));

        try {
            // Skipped if the extra is missing; only ClassCastException is
            // caught.
            for (int i = 0; mChatMessageList != null && i < mChatMessageList.size(); i++) {
                ChatMessage message = mChatMessageList.get(i);
                // Captured per iteration, so each reply updates its own row whatever order the
                // replies arrive in.
                LiveList liveData = mDataList.get(i);
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("rid", message.getResourceId());
                jsonBody.put("uid", message.getCreator().getUid());
                // The request body is the message's resource id and its creator's uid.
                NJSWrapper.getSingleton().emitToNode("get_resource_info", jsonBody, new NJSRequestCallback() {
                    @Override
                    public void call(Object err, Message data) {
                        mHandler.post(() -> {
                            // A reply with an error or any code other than 200 leaves the row's
                            // counts unchanged. On success the content object is parsed into
                            // ResourceInfo on the UI thread.
                            if (err == null && data.getCode() == 200) {
                                ResourceInfo resourceInfo = JSON.parseObject(data.getBody().getJSONObject("content").toString(), ResourceInfo.class);
                                liveData.setFunsCount(resourceInfo.getTrackerCount());
                                liveData.setSeeNumbers(resourceInfo.getViewerCount());
                                liveData.setCommentNumbers(resourceInfo.getCommentCount());
                                liveData.setGoodNumbers(resourceInfo.getThumbupCount());
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        //返回
        findViewById(R.id.videolist_back_layout).setOnClickListener(v -> {
            NBSEventTrace.onClickEvent(v);
            finish();
        });
    }

    /**
     * 初始化
     */
    private void init() {
        // All three views must exist in video_list_layout, because later steps use them without
        // null checks.
        mLisViwe = findViewById(R.id.mLisViwe);
        mTitleView = findViewById(R.id.chat_video_title);
        mBackTextView = findViewById(R.id.chat_video_backview);
    }

    /**
     * 设置字体大小
     */
    private void setTextViewSize() {
        // Base sizes 18 for the title and 15 for the back label are passed through
        // StringUtils.getCustomTextSize.
        mTitleView.setTextSize(StringUtils.getCustomTextSize(18));
        mBackTextView.setTextSize(StringUtils.getCustomTextSize(15));
    }

    /**
     * 处理聊天列表数据
     */
    private ArrayList<LiveList> dealChatMessageList(ArrayList<ChatMessage> liveMessages) {
        // Returns an empty list rather than null when the extra is missing. A ClassCastException
        // stops the loop but keeps the rows built so far.
        ArrayList<LiveList> liveLists = new ArrayList<>();
        if (liveMessages != null) {
            try {
                for (ChatMessage liveMessage : liveMessages) {
                    LiveList liveList = new LiveList();
                    liveList.setTitle(liveMessage.getTitle());
                    liveList.setTime(liveMessage.getSendTime());
                    // The row shows the creator's remark if set, else the nickname, and the
                    // creator's avatar is used for the people image below.
                    liveList.setName(liveMessage.getCreator().getRemarkOrNickname());
                    liveList.setImageLiveUrl(liveMessage.getScreenshotLink());
                    liveList.setPeopleUrl(liveMessage.getCreator().getAvatar());
                    liveLists.add(liveList);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        return liveLists;
    }
}

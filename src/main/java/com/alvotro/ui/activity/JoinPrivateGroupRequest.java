/*
 * Shows a private group, chosen by the gid intent extra, and lets the current user join it.
 * onCreate wires the buttons and starts getmGetGroupInf. Its reply fills mGroupInf, maxMember and
 * mGetGroupInfSuccess, then posts the name, member count and avatar to the views. The join button
 * reads that shared state: it only shows a toast until the load has succeeded or while the group
 * is full. Otherwise it sends join_group, and on code 200 it saves the group and opens
 * ChatActivity for it.
 */
package com.alvotro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.Group;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.LoadingDialog;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class JoinPrivateGroupRequest extends BaseActivity {

    @Bind(R.id.sure_joingroup_back_layout)
    RelativeLayout back;
    @Bind(R.id.sure_joingroup_image)
    ImageView head;
    @Bind(R.id.sure_joingroup_group_name)
    TextView name;
    @Bind(R.id.sure_joingroup_people_count)
    TextView count;
    @Bind(R.id.sure_joingroup_group_sure)
    Button sure;
    /**
     * Null until a get_group_info reply carries a group, so the join handler checks
     * mGetGroupInfSuccess before touching it.
     */
    public Group mGroupInf;
    /**
     * Created with the activity on its main thread, so runnables posted from request callbacks run
     * there and may touch views.
     */
    Handler mHandler = new Handler();
    boolean mGetGroupInfSuccess = false;
    int maxMember;
    /**
     * Taken from the gid extra, where 0 means the extra was absent, and in that case no group is
     * ever loaded.
     */
    private long gid = 0;
    ImageOptions iamgeOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_private_group_request);
        ButterKnife.bind(this);
        back.setOnClickListener(v -> {
            NBSEventTrace.onClickEvent(v);
            finish();
        });
        gid = getIntent().getLongExtra("gid", 0);
        getmGetGroupInf();
        sure.setOnClickListener(v -> {
            NBSEventTrace.onClickEvent(v);
            if (!mGetGroupInfSuccess) {
                ToastUtil.ToastMessage(JoinPrivateGroupRequest.this, "正在加载群组信息,请稍后重试");
                return;
            }
            if (gid == 0) {
                ToastUtil.ToastMessage(JoinPrivateGroupRequest.this, "入群失败");
                finish();
                return;
            }
            // Compares exactly with the loaded maximum, using the count from the load rather than
            // a fresh one. For example, with maxMember 200, a group of 200 members stops here.
            if (mGroupInf.getMemberCount() == maxMember) {
                ToastUtil.ToastMessage(JoinPrivateGroupRequest.this, "群组成员已满");
                return;
            }
            LoadingDialog.getInstance().show(JoinPrivateGroupRequest.this, "入群中...", true);
            // The user joins on their own behalf: the session uid is both operator_uid and the
            // only entry of operand_uids.
            JSONObject body = new JSONObject();
            long uids[];
            uids = new long[1];
            uids[0] = NJSWrapper.getSingleton().getSession().getUid();
            body.put("operator_uid", NJSWrapper.getSingleton().getSession().getUid());
            body.put("operand_uids", uids);
            body.put("gid", gid);
            NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                @Override
                public void call(Object code, Message data) {
                    closeRequest();
                    int responseCode = data.getCode();
                    // The code is read on the callback's thread, while dialog, storage and
                    // navigation work is posted to the UI thread.
                    mHandler.post(() -> {
                        LoadingDialog.getInstance().dismissDialog();
                        if (responseCode == 200) {
                            Group group = mGroupInf;
                            if (mGroupInf.isNoSpeaking()) {
                                group.setSpeakingPermission(false);
                            } else {
                                group.setSpeakingPermission(true);
                            }
                            if (group != null) {
                                Intent intent = new Intent(JoinPrivateGroupRequest.this, ChatActivity.class);
                                // Before the group is stored, its last-message title is set to the
                                // user's nickname plus a note about joining by QR code. It is then
                                // marked as a latest group, its gid is handed to ChatActivity, and
                                // this screen finishes.
                                group.setLastMessageTitle(NJSWrapper.getSingleton().getSession().getUser()
                                        .getNickname() + "通过扫描二维码加入该群");
                                NJSWrapper.getSingleton().getController().saveGroup(group);
                                NJSWrapper.getSingleton().getController().addLatestGroup(group.getGid());
                                intent.putExtra("gid", group.getGid());
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            // On any other code the dialog closes and the screen stays open, so
                            // the user can tap again.
                            ToastUtil.ToastMessage(JoinPrivateGroupRequest.this, "入群失败");
                        }
                    });

                }
            }).send("join_group", body);
        });
        // Built after getmGetGroupInf is started, which works because the avatar bind runs in a
        // runnable posted to mHandler, and that cannot run before onCreate returns.
        iamgeOption = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(60))//设置成圆角图片
                .setCrop(true)
                .setLoadingDrawableId(R.drawable.header_picture_loadfailed)
                .setFailureDrawableId(R.drawable.header_picture_loadfailed)
                .build();
    }

    /**
     * Does nothing when gid is 0. Otherwise it shows a loading dialog and asks for get_group_info.
     * The reply dismisses the dialog, converts the group JSON through the controller and records
     * the maximum member count.
     */
    private void getmGetGroupInf() {
        if (gid != 0) {
            JSONObject body = new JSONObject();
            body.put("gid", gid);
            LoadingDialog.getInstance().show(JoinPrivateGroupRequest.this, "加载中...", true);
            NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                @Override
                public void call(Object code, Message data) {
                    closeRequest();
                    LoadingDialog.getInstance().dismissDialog();
                    // If the reply has no group object, the flag stays false and the join button
                    // keeps answering with the loading toast.
                    JSONObject g = data.getBody().getJSONObject("group");
                    if (g != null) {
                        mGroupInf = NJSWrapper.getSingleton().getController().groupJsonObjectToGroupObject(g);
                        // Only a reply with a group counts as loaded.
                        mGetGroupInfSuccess = true;
                        maxMember = mGroupInf.getMaxMembers();
                        // Only the view updates are posted, and the fields above are written on
                        // the callback's thread.
                        mHandler.post(() -> {
                            name.setText(mGroupInf.getNameOrRemark());
                            count.setText("共" + mGroupInf.getMemberCount() + "人");
                            x.image().bind(head, mGroupInf.getImage(), iamgeOption);
                        });
                    }
                }
            }).send("get_group_info", body);
        }
    }
}

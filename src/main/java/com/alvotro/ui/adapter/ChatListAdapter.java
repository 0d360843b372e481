/*
 * Renders a chat conversation in a ListView by turning each ChatMessage into one of twelve row
 * layouts, chosen by its numeric type. A row is drawn on the right when the creator's uid equals
 * the session uid, and on the left otherwise. getView inflates or reuses a row and puts its holder
 * in one of the shared mHolder fields; the matching setHolder method then fills that holder, so
 * each setter relies on getView having assigned it just before. Row listeners open pages, show a
 * long-press menu, cancel uploads or resend messages, and these actions change the shared message
 * list, call notifyDataSetChanged and update the group's last-message summary. Network replies
 * reach the list only through callbacks posted via mHandler.
 */
package com.alvotro.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.Callback;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.PlainWebPageActivityWitHTitle;
import com.alvotro.ui.activity.ShareGroupMessageActivity;
import com.alvotro.ui.widgets.face.FaceConversionUtil;
import com.alvotro.util.BitmapUtil;
import com.alvotro.util.ChatUtils;
import com.alvotro.util.ImageUtil;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Adapter over a list it does not own. The constructor stores the caller's list object as is, so
 * every removal and insertion made here changes that same list, and the caller sees those changes.
 * The twelve holder fields are scratch slots, not per-row storage. Each getView call overwrites
 * one of them, and it stays meaningful only for the setter that runs right after. For that reason
 * every listener here captures the ChatMessage rather than a holder field.
 */
public class ChatListAdapter extends BaseAdapter {
    /**
     * Rows in display order, with index 0 as the top row. getCount, getItem, the time-divider
     * checks and the list edits in the listeners all read or change this one list.
     */
    ArrayList<ChatMessage> mDataList;
    /**
     * Holder of the text row currently being bound. It is reassigned on every getView call for
     * type 1 and read only by setHolderText.
     */
    private HolderText mHolderText;
    private HolderLink mHolderLink;
    private HolderImage mHolderImage;
    private HolderImagePackage mHolderImagePackage;
    private HolderVideo mHolderVideo;
    private HolderAggregate mHolderAggregate;
    private HolderLiveStart mHolderLiveStart;
    private HolderLiveBeforeStart mHolderLiveBeforeStart;
    private HolderLiveStop mHolderLiveStop;
    private HolderLiveCancle mHolderLiveCancle;
    private HolderOther mHolderOther;
    private HolderInvite mHolderInvite;
    /**
     * Kept so that rows can be scrolled into view after the aggregate expansion inserts messages
     * and after a resend moves a message to the end.
     */
    private ListView mListView;
    private LayoutInflater inflater;
    /**
     * Owning screen. Its mGroup is updated whenever a row is removed, and it is the context for
     * inflating layouts, starting activities and showing dialogs and toasts.
     */
    ChatActivity activity;
    private ShareUtils mShareUtils;
    /**
     * Avatar image options, built once in the constructor and shared by every row's avatar on both
     * sides.
     */
    private ImageOptions iamgeNameOption;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * the adapter. Every network callback in this class goes through it before it touches
     * mDataList or calls notifyDataSetChanged.
     */
    Handler mHandler = new Handler();

    /**
     * The ShareUtils instance is only passed on to Utils.openShareStateRequest from the long-press
     * share entry. The ListView is used only to move the selection.
     */
    public ChatListAdapter(ChatActivity activity, ArrayList<ChatMessage> dataList, ListView listView, ShareUtils shareUtils) {
        this.activity = activity;
        this.mDataList = dataList;
        this.mListView = listView;
        this.mShareUtils = shareUtils;
        inflater = LayoutInflater.from(activity);
        // Avatars are cropped to a 50dp square with a 25dp corner radius. That radius is half the
        // side, so avatars come out round. The same drawable is shown while loading and on
        // failure.
        iamgeNameOption = new ImageOptions.Builder().setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setRadius(DensityUtil.dip2px(25)).setCrop(true)
                .setLoadingDrawableId(R.drawable.header_picture_loadfailed)
                .setFailureDrawableId(R.drawable.header_picture_loadfailed).build();
    }

    @Override
    public int getCount() {
        // Follows the live list, so every change to mDataList must be followed by
        // notifyDataSetChanged before the ListView asks again.
        return mDataList.size();
    }

    /**
     * Maps message types to view types 0 to 11, so that ListView only hands back a recycled row
     * built from the same layout. The two switches in getView must group types exactly as this
     * switch does. The recycle path casts the row's tag to the holder class of the current
     * message's type, so two types that share a view type but use different holders would throw a
     * ClassCastException. Type 6 maps to 10, and every unlisted type shares 11 with the generic
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
       // The position must be a valid index into mDataList. An out-of-range position throws from
       // the list itself.
       ChatMessage data = mDataList.get(position);
        switch (data.getType()) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 10;
            case 17:
                return 4;
            case 18:
                return 5;
            case 22:
                return 6;
            case 23:
                return 7;
            case 37:
                return 8;
            case 38:
                return 9;
            default:
                return 11;
        }
    }

    /**
     * Must be greater than the largest value getItemViewType can return, which is 11. Adding a
     * layout means raising this count and adding a case in getItemViewType together.
     */
    @Override
    public int getViewTypeCount() {
        super.getViewTypeCount();
        return 12;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id changes whenever a row is inserted or removed above
        // it.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the live element, not a copy. Changes made through it show up on the next
        // refresh.
        return mDataList.get(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChatMessage data = mDataList.get(position);
        if (convertView == null) {
            // Switches on the message type, not on the view type. Keep its cases in step with
            // getItemViewType and with the recycle switch below.
            switch (data.getType()) {
                case 1:
                    convertView = inflater.inflate(R.layout.chat_item_text_layout, null);
                    mHolderText = new HolderText(convertView);
                    convertView.setTag(mHolderText);
                    setHolderText(data, position);
                    break;
                case 6:
                    convertView = inflater.inflate(R.layout.chat_item_link_layout, null);
                    mHolderLink = new HolderLink(convertView);
                    convertView.setTag(mHolderLink);
                    setHolderLink(data, position);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.chat_item_image_layout, null);
                    mHolderImage = new HolderImage(convertView);
                    convertView.setTag(mHolderImage);
                    setHolderImage(data, position);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.chat_item_video_layout, null);
                    mHolderVideo = new HolderVideo(convertView);
                    convertView.setTag(mHolderVideo);
                    setHolderVideo(data, position);
                    break;
                case 37:
                    convertView = inflater.inflate(R.layout.chat_item_invite_layout, null);
                    mHolderInvite = new HolderInvite(convertView);
                    convertView.setTag(mHolderInvite);
                    setHolderInvite(data, position);
                    break;
                case 23:
                    convertView = inflater.inflate(R.layout.chat_item_aggregate_layout, null);
                    mHolderAggregate = new HolderAggregate(convertView);
                    convertView.setTag(mHolderAggregate);
                    setHolderAggregate(data, position);
                    break;
                case 17:
                    convertView = inflater.inflate(R.layout.chat_item_live_start_layout, null);
                    mHolderLiveStart = new HolderLiveStart(convertView);
                    convertView.setTag(mHolderLiveStart);
                    setHolderLiveStart(data, position);
                    break;
                case 5:
                    convertView = inflater.inflate(R.layout.chat_item_live_before_start_layout, null);
                    mHolderLiveBeforeStart = new HolderLiveBeforeStart(convertView);
                    convertView.setTag(mHolderLiveBeforeStart);
                    setHolderLiveBeforeStart(data, position);
                    break;
                case 22:
                    convertView = inflater.inflate(R.layout.chat_item_live_cancle_layout, null);
                    mHolderLiveCancle = new HolderLiveCancle(convertView);
                    convertView.setTag(mHolderLiveCancle);
                    setHolderLiveCancle(data, position);
                    break;
                case 18:
                    convertView = inflater.inflate(R.layout.chat_item_live_stop_layout, null);
                    mHolderLiveStop = new HolderLiveStop(convertView);
                    convertView.setTag(mHolderLiveStop);
                    setHolderLiveStop(data, position);
                    break;
                case 38:
                    convertView = inflater.inflate(R.layout.chat_item_image_package_layout, null);
                    mHolderImagePackage = new HolderImagePackage(convertView);
                    convertView.setTag(mHolderImagePackage);
                    setHolderImagePackage(data, position);
                    break;
                // Every type without its own case lands here, including types 30, 31 and 33 and
                // any type above 38. setHolderOther then picks the text to show.
                default:
                    convertView = inflater.inflate(R.layout.chat_item_other_layout, null);
                    mHolderOther = new HolderOther(convertView);
                    convertView.setTag(mHolderOther);
                    setHolderOther(data);
                    break;
            }

        } else {
            // The cast in each branch is correct only because getItemViewType gives each of these
            // message types its own view type, so the recycled row carries a holder of the same
            // class.
            switch (data.getType()) {
                case 1:
                    mHolderText = (HolderText) convertView.getTag();
                    setHolderText(data, position);
                    break;
                case 6:
                    mHolderLink = (HolderLink) convertView.getTag();
                    setHolderLink(data, position);
                    break;
                case 2:
                    mHolderImage = (HolderImage) convertView.getTag();
                    setHolderImage(data, position);
                    break;
                case 4:
                    mHolderVideo = (HolderVideo) convertView.getTag();
                    setHolderVideo(data, position);
                    break;
                case 37:
                    mHolderInvite = (HolderInvite) convertView.getTag();
                    setHolderInvite(data, position);
                    break;
                case 23:
                    mHolderAggregate = (HolderAggregate) convertView.getTag();
                    setHolderAggregate(data, position);
                    break;
                case 17:
                    mHolderLiveStart = (HolderLiveStart) convertView.getTag();
                    setHolderLiveStart(data, position);
                    break;
                case 5:
                    mHolderLiveBeforeStart = (HolderLiveBeforeStart) convertView.getTag();
                    setHolderLiveBeforeStart(data, position);
                    break;
                case 18:
                    mHolderLiveStop = (HolderLiveStop) convertView.getTag();
                    setHolderLiveStop(data, position);
                    break;
                case 22:
                    mHolderLiveCancle = (HolderLiveCancle) convertView.getTag();
                    setHolderLiveCancle(data, position);
                    break;
                case 38:
                    mHolderImagePackage = (HolderImagePackage) convertView.getTag();
                    setHolderImagePackage(data, position);
                    break;
                default:
                    mHolderOther = (HolderOther) convertView.getTag();
                    setHolderOther(data);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Fills a text row. The time label appears only when StringUtils.isShowTimeView approves this
     * position in the list. Own messages go on the right with a send-state indicator, and messages
     * from others go on the left without one. On both sides the content goes through
     * FaceConversionUtil.getExpressionString before it is set, and the long press is registered as
     * a text message, so copy is offered.
     */
    private void setHolderText(final ChatMessage data, final int position) {

        // The decision depends on the whole list and the position, not only on this message, so
        // inserting or removing rows can change which rows show a time.
        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderText.time.setVisibility(View.VISIBLE);
            mHolderText.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderText.time.setVisibility(View.GONE);
        }
        // The ownership test shared by every setter: the creator's uid against the logged-in
        // session's uid. Only the chosen side's layout is made visible. The other side's views
        // keep whatever an earlier binding put there, hidden under GONE.
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderText.layoutRight.setVisibility(View.VISIBLE);
            mHolderText.layoutLeft.setVisibility(View.GONE);
            mHolderText.nameRight.setText(data.getCreator().getRemarkOrNickname());

            x.image().bind(mHolderText.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderText.imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            mHolderText.contentRight.setText(FaceConversionUtil.getInstace().getExpressionString(activity, data.getContent()));
            longClickShowDialog(mHolderText.contentRight, data, true);

            // Send state 2 shows the spinner. State 0 shows the error mark, which resends on tap.
            // Any other value, such as the 1 that retrySendMessage sets after delivery, hides the
            // indicator with INVISIBLE, so it still takes up its space in the layout.
            if (data.getSendState() == 2) {
                mHolderText.sendLayout.setVisibility(View.VISIBLE);
                mHolderText.sending.setVisibility(View.VISIBLE);
                mHolderText.sendError.setVisibility(View.INVISIBLE);
            } else if (data.getSendState() == 0) {
                mHolderText.sendLayout.setVisibility(View.VISIBLE);
                mHolderText.sending.setVisibility(View.INVISIBLE);
                mHolderText.sendError.setVisibility(View.VISIBLE);
                // Tapping the error mark moves the message to the end of the list and resends it
                // through retrySendMessage.
                mHolderText.sendError.setOnClickListener(v -> retrySendMessage(data));
            } else {
                mHolderText.sendLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            mHolderText.layoutRight.setVisibility(View.GONE);
            mHolderText.layoutLeft.setVisibility(View.VISIBLE);
            mHolderText.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderText.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderText.imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            mHolderText.contentLeft.setText(FaceConversionUtil.getInstace().getExpressionString(activity, data.getContent()));
            longClickShowDialog(mHolderText.contentLeft, data, true);
        }
    }

    /**
     * Fills an image row. An optional title, a short description and tag chips can sit with the
     * picture. If any of the three is present, the picture's margins change from 1dp on every side
     * to 10dp left, 6dp top, 10dp right and 10dp bottom. Own rows add a progress bar and a cancel
     * button while sending, plus a retry mark after a failure. Rows from others only show and open
     * the picture.
     */
    private void setHolderImage(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderImage.time.setVisibility(View.VISIBLE);
            mHolderImage.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderImage.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderImage.layoutRight.setVisibility(View.VISIBLE);
            mHolderImage.layoutLeft.setVisibility(View.GONE);
            mHolderImage.nameRight.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderImage.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderImage.imageRight.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            // Set whenever a title, a short description or a tag list is shown. It only decides
            // the picture margins further down.
            boolean isOtherImageMessage = false;
            if (!StringUtils.isEmpty(data.getTitle())) {
                mHolderImage.titleRight.setVisibility(View.VISIBLE);
                mHolderImage.titleRight.setText(data.getTitle());
                isOtherImageMessage = true;
            } else {
                mHolderImage.titleRight.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(data.getShortContent())) {
                mHolderImage.intreduceRight.setVisibility(View.VISIBLE);
                mHolderImage.intreduceRight.setText(data.getShortContent());
                isOtherImageMessage = true;
            } else {
                mHolderImage.intreduceRight.setVisibility(View.GONE);
            }

            // StringUtils.dealTipsLength may return null or an empty list, and either one hides
            // the tag area for this side.
            List<String> tagStrings = StringUtils.dealTipsLength(data.getTags());
            if (tagStrings != null && !tagStrings.isEmpty()) {
                isOtherImageMessage = true;
                setTipsLayout(mHolderImage.tipsRight, tagStrings);
            } else {
                mHolderImage.tipsRight.setVisibility(View.GONE);
            }
            // The display size comes from ImageUtil.picResize, given the screen width and the
            // image's stored width and height. A computed height of 0 falls back to WRAP_CONTENT.
            // The cap is 40% of the screen height, for example 768px on a screen 1920px tall.
            ImageUtil.Size size = ImageUtil.picResize(AlvotroApplication.screenWidth, data.getWidth(), data.getHeight());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = size.width;
            int maxheight = (int) (AlvotroApplication.screenHeight * 0.4);
            params.height = size.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.height;
            size.height = size.height > maxheight ? maxheight : size.height;
            if (isOtherImageMessage) {
                params.setMargins(StringUtils.dpTopx(activity, 10), StringUtils.dpTopx(activity, 6),
                        StringUtils.dpTopx(activity, 10), StringUtils.dpTopx(activity, 10));
            } else {
                params.setMargins(StringUtils.dpTopx(activity, 1), StringUtils.dpTopx(activity, 1),
                        StringUtils.dpTopx(activity, 1), StringUtils.dpTopx(activity, 1));
            }
            mHolderImage.resRight.setLayoutParams(params);
            // Only content that contains http gets the suffix that StringUtils.getImageSize builds
            // from the computed size. Any other content is bound unchanged.
            if (data.getContent().contains("http")) {
                x.image().bind(mHolderImage.resRight, data.getContent() + StringUtils.getImageSize(size), getNewImageOption());
            } else {
                x.image().bind(mHolderImage.resRight, data.getContent(), getNewImageOption());
            }

            // While sending, the progress bar shows getSendProgress and the cancel button is
            // offered. A failure hides both and shows the retry mark. Any other state hides the
            // whole send area along with the bar and the cancel button.
            if (data.getSendState() == 2) {
                mHolderImage.sendLayout.setVisibility(View.VISIBLE);
                mHolderImage.sending.setVisibility(View.VISIBLE);
                mHolderImage.upCancle.setVisibility(View.VISIBLE);
                mHolderImage.upPercent.setVisibility(View.VISIBLE);
                mHolderImage.upPercent.setProgress(data.getSendProgress());
                mHolderImage.sendError.setVisibility(View.INVISIBLE);
                // Cancel stops the attached upload if there is one, removes the row, writes the
                // new last message into the group summary (or clears it when the list is now
                // empty) and drops the pending request from top.sendingBoxManager by its id.
                mHolderImage.upCancle.setOnClickListener(v -> {
                    if (data.getUpload() != null) {
                        data.getUpload().stopUpload(data.getUploadId());
                        mDataList.remove(data);
                        notifyDataSetChanged();
                        top.sendingBoxManager.removeNetRequest(data.getNetRequestId());
                    }
                    mDataList.remove(data);
                    notifyDataSetChanged();
                    if (mDataList.size() == 0) {
                        updataGroupInf(null, activity.mGroup);
                    } else {
                        updataGroupInf(mDataList.get(mDataList.size() - 1), activity.mGroup);
                    }
                    top.sendingBoxManager.removeNetRequest(data.getNetRequestId());
                });
            } else if (data.getSendState() == 0) {
                mHolderImage.sendLayout.setVisibility(View.VISIBLE);
                mHolderImage.sending.setVisibility(View.INVISIBLE);
                mHolderImage.upCancle.setVisibility(View.GONE);
                mHolderImage.upPercent.setVisibility(View.GONE);
                mHolderImage.sendError.setVisibility(View.VISIBLE);
                mHolderImage.sendError.setOnClickListener(v -> retrySendMessage(data));
            } else {
                mHolderImage.sendLayout.setVisibility(View.INVISIBLE);
                mHolderImage.upCancle.setVisibility(View.GONE);
                mHolderImage.upPercent.setVisibility(View.GONE);
            }
            // A tap passes this message, the handler and the whole list to Utils.openVedioOrLive.
            mHolderImage.clickViewRight.setOnClickListener(v -> Utils.openVedioOrLive(activity, mHandler, data, mDataList));
            // Registered as non-text, so the long-press menu offers share instead of copy and
            // forward.
            longClickShowDialog(mHolderImage.clickViewRight, data, false);
        } else {
            mHolderImage.layoutRight.setVisibility(View.GONE);
            mHolderImage.layoutLeft.setVisibility(View.VISIBLE);
            mHolderImage.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderImage.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderImage.imageLeft.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            boolean isOtherImageMessage = false;
            if (!StringUtils.isEmpty(data.getTitle())) {
                mHolderImage.titleLeft.setVisibility(View.VISIBLE);
                mHolderImage.titleLeft.setText(data.getTitle());
                isOtherImageMessage = true;
            } else {
                mHolderImage.titleLeft.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(data.getShortContent())) {
                mHolderImage.intreduceLeft.setVisibility(View.VISIBLE);
                mHolderImage.intreduceLeft.setText(data.getShortContent());
                isOtherImageMessage = true;
            } else {
                mHolderImage.intreduceLeft.setVisibility(View.GONE);
            }
            List<String> tagStrings = StringUtils.dealTipsLength(data.getTags());
            if (tagStrings != null && !tagStrings.isEmpty()) {
                isOtherImageMessage = true;
                setTipsLayout(mHolderImage.tipsLeft, tagStrings);
            } else {
                mHolderImage.tipsLeft.setVisibility(View.GONE);
            }
            // This side caps the height at 40% of the screen height before building the layout
            // params. For example, a computed height of 1000px on a 1920px screen becomes 768px.
            ImageUtil.Size size = ImageUtil.picResize(AlvotroApplication.screenWidth, data.getWidth(), data.getHeight());
            int maxheight = (int) (AlvotroApplication.screenHeight * 0.4);
            size.height = size.height > maxheight ? maxheight : size.height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.width, size.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.height);
            if (isOtherImageMessage) {
                params.setMargins(StringUtils.dpTopx(activity, 10), StringUtils.dpTopx(activity, 6), StringUtils.dpTopx(activity, 10), StringUtils.dpTopx(activity, 10));
            } else {
                params.setMargins(StringUtils.dpTopx(activity, 1), StringUtils.dpTopx(activity, 1), StringUtils.dpTopx(activity, 1), StringUtils.dpTopx(activity, 1));
            }
            mHolderImage.resLeft.setLayoutParams(params);

            // Pictures from others always get the size suffix, without the http check that own
            // rows use.
            String url = (data.getContent() + StringUtils.getImageSize(size));
            x.image().bind(mHolderImage.resLeft, url, getNewImageOption());

            mHolderImage.clickViewLeft.setOnClickListener(v -> Utils.openVedioOrLive(activity, mHandler, data, mDataList));
            longClickShowDialog(mHolderImage.clickViewLeft, data, false);
        }
    }

    /**
     * Fills a multi-image row that shows a single cover picture. Its size is fitted to 238dp with
     * ImageUtil.imageResize, rather than the screen width used for single pictures. The title
     * strip is 34dp high, as wide as the cover and pinned to the bottom. On own rows the sending
     * overlay reuses the cover's params, so it covers the picture exactly. Own rows move between
     * sending, failed and finished, and rows from others always show the finished look.
     */
    private void setHolderImagePackage(final ChatMessage data, final int position) {
        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderImagePackage.time.setVisibility(View.VISIBLE);
            mHolderImagePackage.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderImagePackage.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderImagePackage.layoutRight.setVisibility(View.VISIBLE);
            mHolderImagePackage.layoutLeft.setVisibility(View.GONE);
            mHolderImagePackage.nameRight.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderImagePackage.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderImagePackage.imageRight.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));

            ImageUtil.Size size = ImageUtil.imageResize(StringUtils.dpTopx(activity, 238), data.getWidth(), data.getHeight());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = size.width;
            int maxheight = (int) (AlvotroApplication.screenHeight * 0.4);
            params.height = size.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.height;
            size.height = size.height > maxheight ? maxheight : size.height;
            // One dp in pixels, used as the margin on every side of both the cover and the strip,
            // so the strip lines up with the cover edges.
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(px, px, px, px);
            mHolderImagePackage.resRight.setLayoutParams(params);
            mHolderImagePackage.sendingLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size.width, StringUtils.dpTopx(activity, 34));
            // Passing -1 to addRule is RelativeLayout.TRUE, which pins the strip to the parent's
            // bottom edge.
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params1.setMargins(px, px, px, px);
            mHolderImagePackage.titleLayoutRight.setLayoutParams(params1);

            if (data.getContent().contains("http")) {
                x.image().bind(mHolderImagePackage.resRight, data.getContent() + StringUtils.getImageSize(size), getNewImageOption());
            } else {
                x.image().bind(mHolderImagePackage.resRight, data.getContent(), getNewImageOption());
            }

            if (data.getSendState() == 2) {
                mHolderImagePackage.sendingLayout.setVisibility(View.VISIBLE);
                mHolderImagePackage.titleLayoutRight.setVisibility(View.GONE);
                // The progress combines finished files with the file now uploading. allSize is one
                // less than the file count. For example, 5 files give allSize 4, and 2 successful
                // uploads contribute 2 * 100 / 4 = 50 points; the current item's progress divided
                // by 4 is added on top.
                int allSize = data.getFiles().size() - 1;
                int successSize = data.getImagePackageSuccessUrls().size();
                mHolderImagePackage.upPercent.setProgress(
                        (int) ((data.getSendProgress() / allSize) + successSize * 100d / allSize));
                // The counter never shows more successes than allSize. For example, 5 successes
                // with allSize 4 reads 4/4.
                mHolderImagePackage.sendSuccessCount.setText((successSize > allSize ? allSize : successSize) + "/" + allSize);
                mHolderImagePackage.sendError.setVisibility(View.INVISIBLE);
                // Cancelling while sending asks for confirmation first; see showCancleDialog.
                mHolderImagePackage.upCancle.setOnClickListener(v -> showCancleDialog(data));
            } else if (data.getSendState() == 0) {
                mHolderImagePackage.sendingLayout.setVisibility(View.GONE);
                mHolderImagePackage.sendError.setVisibility(View.VISIBLE);
                mHolderImagePackage.titleLayoutRight.setVisibility(View.GONE);
                mHolderImagePackage.sendError.setOnClickListener(v -> retrySendMessage(data));
            } else {
                mHolderImagePackage.sendingLayout.setVisibility(View.GONE);
                mHolderImagePackage.titleLayoutRight.setVisibility(View.VISIBLE);
                // With an empty title, the creator's display name plus a fixed suffix is shown.
                // The count label is getImagePackageCount followed by a fixed unit.
                mHolderImagePackage.titleRight.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "发送的图集" : data.getTitle());
                mHolderImagePackage.imageCountRight.setText(data.getImagePackageCount() + "张");
            }
            mHolderImagePackage.clickViewRight.setOnClickListener(v -> Utils.openVedioOrLive(activity, mHandler, data, mDataList));
            longClickShowDialog(mHolderImagePackage.clickViewRight, data, false);
        } else {
            mHolderImagePackage.layoutRight.setVisibility(View.GONE);
            mHolderImagePackage.layoutLeft.setVisibility(View.VISIBLE);
            mHolderImagePackage.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderImagePackage.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderImagePackage.imageLeft.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            // Received packages always show the title strip and the count, because this side has
            // no send states.
            mHolderImagePackage.titleLayoutLeft.setVisibility(View.VISIBLE);
            mHolderImagePackage.titleLeft.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "发送的图集" : data.getTitle());
            mHolderImagePackage.imageCountLeft.setText(data.getImagePackageCount() + "张");
            ImageUtil.Size size = ImageUtil.imageResize(StringUtils.dpTopx(activity, 238), data.getWidth(), data.getHeight());
            int maxheight = (int) (AlvotroApplication.screenHeight * 0.4);
            size.height = size.height > maxheight ? maxheight : size.height;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.width, size.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.height);
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(px, px, px, px);
            mHolderImagePackage.resLeft.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size.width, StringUtils.dpTopx(activity, 34));
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params1.setMargins(px, px, px, px);
            mHolderImagePackage.titleLayoutLeft.setLayoutParams(params1);
            x.image().bind(mHolderImagePackage.resLeft, data.getContent() + StringUtils.getImageSize(size), getNewImageOption());

            mHolderImagePackage.clickViewLeft.setOnClickListener(v -> Utils.openVedioOrLive(activity, mHandler, data, mDataList));
            longClickShowDialog(mHolderImagePackage.clickViewLeft, data, false);
        }
    }

    /**
     * Fills a video row. Own videos are in one of three looks: sending, with a stage label, a
     * progress bar and bytes sent out of the total; failed, with a retry mark; or finished, with
     * title, size and the play logo. The preview frame is 238dp wide, and 254dp tall when the
     * screenshot is narrower than it is tall, otherwise 134dp. A square screenshot therefore gets
     * the short frame here.
     */
    private void setHolderVideo(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderVideo.time.setVisibility(View.VISIBLE);
            mHolderVideo.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderVideo.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderVideo.layoutRight.setVisibility(View.VISIBLE);
            mHolderVideo.layoutLeft.setVisibility(View.GONE);
            mHolderVideo.nameRight.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderVideo.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderVideo.imageRight.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            // The total size is formatted once and used by both the sending and the finished
            // branch.
            String videoSize = StringUtils.reCalculateFileLength(data.getFileSize());
            if (data.getSendState() == 2) {
                mHolderVideo.sendingLayout.setVisibility(View.VISIBLE);
                mHolderVideo.imageViewLogo.setVisibility(View.GONE);
                mHolderVideo.sendError.setVisibility(View.INVISIBLE);
                mHolderVideo.titleLayoutRight.setVisibility(View.GONE);
                // getUpFlileState values 1 and 6 each select a fixed stage label. Any other value
                // shows a third label. These are the same two stage codes that the cancel paths
                // use to choose between stopUpload and cancelTransCode.
                if (data.getUpFlileState() == 1) {
                    mHolderVideo.upFiletitle.setText("上传中：");
                } else if (data.getUpFlileState() == 6) {
                    mHolderVideo.upFiletitle.setText("压缩中：");
                } else {
                    mHolderVideo.upFiletitle.setText("等待：");
                }
                mHolderVideo.sendPercent.setProgress(data.getSendProgress());
                // Bytes sent are estimated from the percentage. For example, a 10,000,000 byte
                // file at 25% shows the formatted 2,500,000 over the formatted total.
                mHolderVideo.upFileSize.setText(StringUtils.reCalculateFileLength(
                        (int) (data.getFileSize() * (data.getSendProgress() / 100.0))) + "/" + videoSize);
                mHolderVideo.upFileCancle.setOnClickListener(v -> showCancleDialog(data));
            } else if (data.getSendState() == 0) {
                mHolderVideo.sendingLayout.setVisibility(View.GONE);
                mHolderVideo.imageViewLogo.setVisibility(View.GONE);
                mHolderVideo.sendError.setVisibility(View.VISIBLE);
                mHolderVideo.titleLayoutRight.setVisibility(View.GONE);
                mHolderVideo.sendError.setOnClickListener(v -> retrySendMessage(data));
            } else {
                mHolderVideo.sendingLayout.setVisibility(View.GONE);
                mHolderVideo.imageViewLogo.setVisibility(View.VISIBLE);
                mHolderVideo.titleLayoutRight.setVisibility(View.VISIBLE);
                mHolderVideo.titleRight.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "上传的视频" : data.getTitle());
                mHolderVideo.sizeRight.setText(videoSize);
            }
            RelativeLayout.LayoutParams params;
            if (data.getScreenshotWidth() < data.getScreenshotHeight()) {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(px, px, px, px);
            mHolderVideo.resRight.setLayoutParams(params);
            // The sending overlay gets the same params object as the preview, so it matches the
            // preview's size and its 1dp margins.
            mHolderVideo.sendingLayout.setLayoutParams(params);
            // Without http, the screenshot link is passed to ThumbnailUtils.createVideoThumbnail
            // as a video file path to take a MINI_KIND frame. That frame is cropped to the preview
            // size with OPTIONS_RECYCLE_INPUT, which recycles the first bitmap, and then given 7dp
            // rounded corners.
            if (data.getScreenshotLink().contains("http")) {
                x.image().bind(mHolderVideo.resRight, data.getScreenshotLink(), getNewAlvotroOption());
            } else {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.getScreenshotLink(), MediaStore.Images.Thumbnails.MINI_KIND);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, params.width, params.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                mHolderVideo.resRight.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, StringUtils.dpTopx(activity, 7)));
            }
            longClickShowDialog(mHolderVideo.clickViewRight, data, false);
            mHolderVideo.clickViewRight.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        } else {
            mHolderVideo.layoutRight.setVisibility(View.GONE);
            mHolderVideo.layoutLeft.setVisibility(View.VISIBLE);
            mHolderVideo.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderVideo.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderVideo.imageLeft.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            mHolderVideo.sizeLeft.setText(StringUtils.reCalculateFileLength(data.getFileSize()));
            mHolderVideo.titleLayoutRight.setVisibility(View.VISIBLE);
            mHolderVideo.titleLeft.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "上传的视频" : data.getTitle());
            RelativeLayout.LayoutParams params;
            if (data.getScreenshotWidth() < data.getScreenshotHeight()) {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(px, px, px, px);
            mHolderVideo.resLeft.setLayoutParams(params);
            // Videos from others are always loaded by link. There is no local-thumbnail path on
            // this side.
            x.image().bind(mHolderVideo.resLeft, data.getScreenshotLink(), getNewAlvotroOption());
            longClickShowDialog(mHolderVideo.clickViewLeft, data, false);
            mHolderVideo.clickViewLeft.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        }
    }

    /**
     * Fills a row for message type 5. The frame follows the video row's sizes but compares with
     * <=, so square screenshots get the tall 254dp frame. The clickable frame gets a 10dp margin
     * on the right for own rows and on the left for others, plus 1dp padding. Without a screenshot
     * link, a bundled drawable is drawn with 7dp rounded corners.
     */
    private void setHolderLiveBeforeStart(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderLiveBeforeStart.time.setVisibility(View.VISIBLE);
            mHolderLiveBeforeStart.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderLiveBeforeStart.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderLiveBeforeStart.layoutRight.setVisibility(View.VISIBLE);
            mHolderLiveBeforeStart.layoutLeft.setVisibility(View.GONE);
            mHolderLiveBeforeStart.nameRight.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveBeforeStart.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveBeforeStart.imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            // An empty title falls back to the creator's display name plus a fixed suffix.
            mHolderLiveBeforeStart.tipRight.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "发起的直播" : data.getTitle());
            LinearLayout.LayoutParams params;
            if (data.getScreenshotWidth() <= data.getScreenshotHeight()) {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(0, 0, StringUtils.dpTopx(activity, 10), 0);
            mHolderLiveBeforeStart.clickViewRight.setLayoutParams(params);
            mHolderLiveBeforeStart.clickViewRight.setPadding(px, px, px, px);

            // A non-empty link is loaded as is, with no size suffix and no http check.
            if (!StringUtils.isEmpty(data.getScreenshotLink())) {
                x.image().bind(mHolderLiveBeforeStart.resRight, data.getScreenshotLink(), getNewAlvotroOption());
            } else {
                mHolderLiveBeforeStart.resRight.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(activity, R.drawable.chat_live_notstart, StringUtils.dpTopx(activity, 7)));
            }
            longClickShowDialog(mHolderLiveBeforeStart.clickViewRight, data, false);
            mHolderLiveBeforeStart.clickViewRight.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        } else {
            mHolderLiveBeforeStart.layoutRight.setVisibility(View.GONE);
            mHolderLiveBeforeStart.layoutLeft.setVisibility(View.VISIBLE);
            mHolderLiveBeforeStart.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveBeforeStart.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveBeforeStart.imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            mHolderLiveBeforeStart.tipLeft.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "发起的直播" : data.getTitle());
            LinearLayout.LayoutParams params;
            if (data.getScreenshotWidth() <= data.getScreenshotHeight()) {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(StringUtils.dpTopx(activity, 10), 0, 0, 0);
            mHolderLiveBeforeStart.clickViewLeft.setLayoutParams(params);
            mHolderLiveBeforeStart.clickViewLeft.setPadding(px, px, px, px);

            if (!StringUtils.isEmpty(data.getScreenshotLink())) {
                x.image().bind(mHolderLiveBeforeStart.resLeft, data.getScreenshotLink(), getNewAlvotroOption());
            } else {
                mHolderLiveBeforeStart.resLeft.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(activity, R.drawable.chat_live_notstart, StringUtils.dpTopx(activity, 7)));
            }
            longClickShowDialog(mHolderLiveBeforeStart.clickViewLeft, data, false);
            mHolderLiveBeforeStart.clickViewLeft.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        }
    }

    /**
     * Fills a row for message type 17. The layout and frame choice match the type 5 row. The
     * difference is that a screenshot link is extended with the frame's pixel size before loading,
     * and the fallback drawable is a different bundled image.
     */
    private void setHolderLiveStart(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderLiveStart.time.setVisibility(View.VISIBLE);
            mHolderLiveStart.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderLiveStart.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderLiveStart.layoutRight.setVisibility(View.VISIBLE);
            mHolderLiveStart.layoutLeft.setVisibility(View.GONE);
            mHolderLiveStart.nameRight.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveStart.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveStart.imageRight.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            mHolderLiveStart.tipRight.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "发起的直播" : data.getTitle());
            LinearLayout.LayoutParams params;
            if (data.getScreenshotWidth() <= data.getScreenshotHeight()) {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(0, 0, StringUtils.dpTopx(activity, 10), 0);
            mHolderLiveStart.clickViewRight.setLayoutParams(params);
            mHolderLiveStart.clickViewRight.setPadding(px, px, px, px);
            if (!StringUtils.isEmpty(data.getScreenshotLink())) {
                // The frame size in pixels is appended. For example, a frame of 714 by 762px
                // requests the link followed by _714_762.png.
                x.image().bind(mHolderLiveStart.resRight, data.getScreenshotLink() + "_" + params.width + "_" + params.height + ".png", getNewAlvotroOption());
            } else {
                mHolderLiveStart.resRight.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(activity, R.drawable.chat_live_start, StringUtils.dpTopx(activity, 7)));
            }
            longClickShowDialog(mHolderLiveStart.clickViewRight, data, false);
            mHolderLiveStart.clickViewRight.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        } else {
            mHolderLiveStart.layoutRight.setVisibility(View.GONE);
            mHolderLiveStart.layoutLeft.setVisibility(View.VISIBLE);
            mHolderLiveStart.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveStart.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveStart.imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            mHolderLiveStart.tipLeft.setText(StringUtils.isEmpty(data.getTitle()) ? data.getCreator().getRemarkOrNickname() + "发起的直播" : data.getTitle());
            LinearLayout.LayoutParams params;
            if (data.getScreenshotWidth() <= data.getScreenshotHeight()) {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new LinearLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(StringUtils.dpTopx(activity, 10), 0, 0, 0);
            mHolderLiveStart.clickViewLeft.setLayoutParams(params);
            mHolderLiveStart.clickViewLeft.setPadding(px, px, px, px);
            if (!StringUtils.isEmpty(data.getScreenshotLink())) {
                x.image().bind(mHolderLiveStart.resLeft, data.getScreenshotLink() + "_" + params.width + "_" + params.height + ".png", getNewAlvotroOption());
            } else {
                mHolderLiveStart.resLeft.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(activity, R.drawable.chat_live_start, StringUtils.dpTopx(activity, 7)));
            }
            longClickShowDialog(mHolderLiveStart.clickViewLeft, data, false);
            mHolderLiveStart.clickViewLeft.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        }
    }

    /**
     * Fills a row for message type 18 with a shortened title, the media duration formatted by
     * StringUtils.getTimeString, and a preview. For own rows a progress strip appears only while
     * getSendProgress is above 0 and not equal to 100, so both 0 and 100 hide it. Without a
     * screenshot link, a bundled drawable is drawn with 7dp rounded corners.
     */
    private void setHolderLiveStop(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderLiveStop.time.setVisibility(View.VISIBLE);
            mHolderLiveStop.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderLiveStop.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderLiveStop.layoutRight.setVisibility(View.VISIBLE);
            mHolderLiveStop.layoutLeft.setVisibility(View.GONE);
            mHolderLiveStop.nameRight.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveStop.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveStop.imageRight.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            if (data.getSendProgress() > 0 && data.getSendProgress() != 100) {
                mHolderLiveStop.upFileLayout.setVisibility(View.VISIBLE);
                mHolderLiveStop.upFileProgress.setProgress(data.getSendProgress());
            } else {
                mHolderLiveStop.upFileLayout.setVisibility(View.GONE);
            }
            // StringUtils.stringSplitByte shortens the text, with a limit of 8 for the name
            // fallback and 14 for a real title, and a fixed suffix is appended to each.
            mHolderLiveStop.titleRight.setText(StringUtils.isEmpty(data.getTitle())
                    ? StringUtils.stringSplitByte(data.getCreator().getRemarkOrNickname(), 8) + "的直播(结束)"
                    : StringUtils.stringSplitByte(data.getTitle(), 14) + "(结束)");

            mHolderLiveStop.sizeRight.setText(StringUtils.getTimeString(data.getMediaDuration()));
            RelativeLayout.LayoutParams params;
            // For own rows the tall 254dp frame is used whenever the screenshot width does not
            // exceed its height.
            if (data.getScreenshotWidth() <= data.getScreenshotHeight()) {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(px, px, px, px);
            mHolderLiveStop.resImageRight.setLayoutParams(params);
            if (!StringUtils.isEmpty(data.getScreenshotLink())) {
                x.image().bind(mHolderLiveStop.resImageRight, data.getScreenshotLink(), getNewAlvotroOption());
            } else {
                mHolderLiveStop.resImageRight.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(activity, R.drawable.chat_live_stop_default, StringUtils.dpTopx(activity, 7)));
            }
            longClickShowDialog(mHolderLiveStop.clickViewRight, data, false);
            mHolderLiveStop.clickViewRight.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        } else {
            mHolderLiveStop.layoutRight.setVisibility(View.GONE);
            mHolderLiveStop.layoutLeft.setVisibility(View.VISIBLE);
            mHolderLiveStop.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveStop.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveStop.imageLeft.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));

            mHolderLiveStop.titleLeft.setText(StringUtils.isEmpty(data.getTitle())
                    ? StringUtils.stringSplitByte(data.getCreator().getRemarkOrNickname(), 8) + "的直播(结束)"
                    : StringUtils.stringSplitByte(data.getTitle(), 14) + "(结束)");

            mHolderLiveStop.sizeLeft.setText(StringUtils.getTimeString(data.getMediaDuration()));
            RelativeLayout.LayoutParams params;
            if (data.getScreenshotWidth() < data.getScreenshotHeight()) {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 254));
            } else {
                params = new RelativeLayout.LayoutParams(StringUtils.dpTopx(activity, 238), StringUtils.dpTopx(activity, 134));
            }
            int px = StringUtils.dpTopx(activity, 1);
            params.setMargins(px, px, px, px);

            mHolderLiveStop.resImageLeft.setLayoutParams(params);
            if (!StringUtils.isEmpty(data.getScreenshotLink())) {
                x.image().bind(mHolderLiveStop.resImageLeft, data.getScreenshotLink(), getNewAlvotroOption());
            } else {
                mHolderLiveStop.resImageLeft.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(activity, R.drawable.chat_live_stop_default, StringUtils.dpTopx(activity, 7)));
            }
            longClickShowDialog(mHolderLiveStop.clickViewLeft, data, false);
            mHolderLiveStop.clickViewLeft.setOnClickListener(v -> {
                Utils.openVedioOrLive(activity, mHandler, data, mDataList);
            });
        }
    }

    /**
     * Fills a row for message type 22. Only time, name, avatar and the long-press menu are bound,
     * and the row has no tap action. The menu handles type 22 specially: it never offers share or
     * undo for it.
     */
    private void setHolderLiveCancle(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderLiveCancle.time.setVisibility(View.VISIBLE);
            mHolderLiveCancle.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderLiveCancle.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderLiveCancle.layoutRight.setVisibility(View.VISIBLE);
            mHolderLiveCancle.layoutLeft.setVisibility(View.GONE);
            mHolderLiveCancle.nameRight.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveCancle.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveCancle.imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            longClickShowDialog(mHolderLiveCancle.clickViewRight, data, false);
        } else {
            mHolderLiveCancle.layoutRight.setVisibility(View.GONE);
            mHolderLiveCancle.layoutLeft.setVisibility(View.VISIBLE);
            mHolderLiveCancle.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLiveCancle.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLiveCancle.imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            longClickShowDialog(mHolderLiveCancle.clickViewLeft, data, false);
        }
    }

    /**
     * Fills a placeholder row that stands for messages not loaded yet. The label shows the count,
     * with a plus when isExact is false; for example, a count of 20 that is not exact shows 20+
     * followed by fixed text. A tap asks the controller for history between the stored start and
     * end deliver times and mids, up to getCount messages, and the reply replaces the placeholder
     * on the handler's thread.
     */
    private void setHolderAggregate(final ChatMessage data, final int position) {
        // The label is written only for a positive count.
        if (data.getCount() > 0) {
            mHolderAggregate.viewLeft.setText(data.getCount() + (data.isExact() ? "" : "+") + "条未读消息");
        }
        mHolderAggregate.layout.setOnClickListener(v -> {
            // The error argument is not read. Only the returned messages decide whether the
            // placeholder is replaced.
            NJSWrapper.getSingleton().getController().getChatHistoryMessageFromNet(data.getMid(), data.getGid(),
                    data.getStartDeliverTime(), data.getStartMid(), data.getEndDeliverTime(), data.getEndMid(),
                    false, data.getCount(), (error, messages) -> {
                        mHandler.post(() -> {
                            if (messages == null || messages.isEmpty()) {
                                return;
                            }
                            // The placeholder's current index is looked up now, since the list may
                            // have changed or been reloaded (a reloaded placeholder has the same type
                            // and mid). It is removed there, and the fetched messages are reversed
                            // before insertion to put them in display order.
                            int index = -1;
                            // The loop stops at the first match because its condition also checks
                            // index < 0.
                            for (int i = 0; i < mDataList.size() && index < 0; i++) {
                                ChatMessage row = mDataList.get(i);
                                if (row == data || (row.getType() == data.getType() && row.getMid() == data.getMid())) {
                                    index = i;
                                }
                            }
                            if (index < 0) {
                                return;
                            }
                            mDataList.remove(index);
                            Collections.reverse(messages);
                            mDataList.addAll(index, messages);
                            // After the refresh, the selection moves to the last inserted row. For
                            // example, a placeholder at index 3 replaced by 5 messages selects 3 +
                            // 5 - 1 = 7.
                            notifyDataSetChanged();
                            // 跳转至聚合消息的最后一条
                            mListView.setSelection(messages.size() + index - 1);
                        });
                    });
        });
    }

    /**
     * Fills an invitation row, with its title from ChatUtils.getInviteShowTitle. Both sides show
     * an accept button that passes the invite code from getInvitionShareInfo to
     * Utils.inviteJoinGroup, so an own invitation can be accepted from its row too. The long press
     * is registered as a text message, so the menu offers copying the content.
     */
    private void setHolderInvite(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderInvite.time.setVisibility(View.VISIBLE);
            mHolderInvite.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderInvite.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderInvite.layoutRight.setVisibility(View.VISIBLE);
            mHolderInvite.layoutLeft.setVisibility(View.GONE);
            mHolderInvite.nameRight.setText(data.getCreator().getRemarkOrNickname());
            mHolderInvite.intiveTitleRight.setText(ChatUtils.getInviteShowTitle(data));
            x.image().bind(mHolderInvite.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderInvite.imageRight.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            mHolderInvite.intiveAccpetRight.setOnClickListener(v -> {
                Utils.inviteJoinGroup(activity, mHandler, data.getInvitionShareInfo().inviteCode);
            });
            longClickShowDialog(mHolderInvite.clickLayoutRight, data, true);
        } else {
            mHolderInvite.layoutRight.setVisibility(View.GONE);
            mHolderInvite.layoutLeft.setVisibility(View.VISIBLE);
            mHolderInvite.nameLeft.setText(data.getCreator().getRemarkOrNickname());

            mHolderInvite.intiveTitleLeft.setText(ChatUtils.getInviteShowTitle(data));

            x.image().bind(mHolderInvite.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderInvite.imageLeft.setOnClickListener(v -> jumpToPersonPage(data.getCreator().getUid()));
            mHolderInvite.intiveAccpetLeft.setOnClickListener(v -> {
                Utils.inviteJoinGroup(activity, mHandler, data.getInvitionShareInfo().inviteCode);
            });
            longClickShowDialog(mHolderInvite.clickLayoutLeft, data, true);
        }
    }

    /**
     * Fills a link row in the same way as a text row. Only rows from others open on tap, in
     * PlainWebPageActivityWitHTitle, with the address from getLink rather than the displayed
     * content. Own rows show the failed mark without a tap handler here; for state 0 the
     * long-press menu still offers resending.
     */
    private void setHolderLink(final ChatMessage data, final int position) {

        if (StringUtils.isShowTimeView(mDataList, position)) {
            mHolderLink.time.setVisibility(View.VISIBLE);
            mHolderLink.time.setText(StringUtils.dateToString(data.getSendTime()));
        } else {
            mHolderLink.time.setVisibility(View.GONE);
        }
        if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
            mHolderLink.layoutRight.setVisibility(View.VISIBLE);
            mHolderLink.layoutLeft.setVisibility(View.GONE);
            mHolderLink.nameRight.setText(data.getCreator().getRemarkOrNickname());

            x.image().bind(mHolderLink.imageRight, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLink.imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            mHolderLink.contentRight.setText(FaceConversionUtil.getInstace().getExpressionString(activity, data.getContent()));
            longClickShowDialog(mHolderLink.contentRight, data, true);

            if (data.getSendState() == 2) {
                mHolderLink.sendLayout.setVisibility(View.VISIBLE);
                mHolderLink.sending.setVisibility(View.VISIBLE);
                mHolderLink.sendError.setVisibility(View.INVISIBLE);
            } else if (data.getSendState() == 0) {
                mHolderLink.sendLayout.setVisibility(View.VISIBLE);
                mHolderLink.sending.setVisibility(View.INVISIBLE);
                mHolderLink.sendError.setVisibility(View.VISIBLE);
            } else {
                mHolderLink.sendLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            mHolderLink.layoutRight.setVisibility(View.GONE);
            mHolderLink.layoutLeft.setVisibility(View.VISIBLE);
            mHolderLink.nameLeft.setText(data.getCreator().getRemarkOrNickname());
            x.image().bind(mHolderLink.imageLeft, data.getCreator().getAvatar(), iamgeNameOption);
            mHolderLink.imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPersonPage(data.getCreator().getUid());
                }
            });
            mHolderLink.contentLeft.setText(FaceConversionUtil.getInstace().getExpressionString(activity, data.getContent()));
            mHolderLink.contentLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PlainWebPageActivityWitHTitle.class);
                    String url = data.getLink();
                    intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
                    activity.startActivity(intent);
                }
            });
            longClickShowDialog(mHolderLink.contentLeft, data, true);
        }
    }

    /**
     * Fills the generic single-line row used for every type without its own layout. It starts from
     * the raw content and then replaces it: types 30, 31 and 33 get fixed text built around the
     * creator's name, and any type above 38 gets a fixed notice. Only type 33 also checks whether
     * the creator is the session user, using fixed text without the name in that case.
     */
    private void setHolderOther(final ChatMessage data) {
        mHolderOther.content.setText(data.getContent());
        if (data.getType() == 33) {
            if (data.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
                mHolderOther.content.setText("你撤回了一条消息");
            } else {
                mHolderOther.content.setText(data.getCreator().getRemarkOrNickname() + "撤回了一条消息");
            }
        } else if (data.getType() == 30) {
            mHolderOther.content.setText(data.getCreator().getRemarkOrNickname() + "将群设置为公有群");
        } else if (data.getType() == 31) {
            mHolderOther.content.setText(data.getCreator().getRemarkOrNickname() + "将群设置为私密群");
        } else if (data.getType() > 38) {
            mHolderOther.content.setText("您的版本不支持接收此消息，请升级到最新版本");
        }

    }


    /**
     * View lookups for the text layout, done once when the row is inflated. Every text size goes
     * through StringUtils.getCustomTextSize, with 13 for the time, 12 for names and 16 for
     * content, so all rows share the same scaling.
     */
    class HolderText {
        TextView time, nameLeft, nameRight, contentLeft, contentRight;
        ImageView imageLeft, imageRight;
        RelativeLayout layoutLeft, layoutRight, sendLayout;
        ProgressBar sending;
        TextView sendError;

        HolderText(View convertView) {
            time = (TextView) convertView.
                    findViewById(R.id.chat_item_text_time);
            imageLeft = (ImageView) convertView
                    .findViewById(R.id.chat_text_image_left);
            imageRight = (ImageView) convertView
                    .findViewById(R.id.chat_text_image_right);
            layoutLeft = (RelativeLayout) convertView
                    .findViewById(R.id.chat_text_layout_left);
            layoutRight = (RelativeLayout) convertView
                    .findViewById(R.id.chat_text_layout_right);
            nameLeft = (TextView) convertView.
                    findViewById(R.id.chat_text_name_left);
            nameRight = (TextView) convertView.
                    findViewById(R.id.chat_text_name_right);
            contentLeft = (TextView) convertView.
                    findViewById(R.id.chat_text_content_left);
            contentRight = (TextView) convertView.
                    findViewById(R.id.chat_text_content_right);
            sendLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chat_text_sendstate_layout);
            sending = (ProgressBar) convertView
                    .findViewById(R.id.chat_text_sendstate_bar);
            sendError = (TextView) convertView
                    .findViewById(R.id.chat_text_sendstate_error);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            contentLeft.setTextSize(StringUtils.getCustomTextSize(16));
            contentRight.setTextSize(StringUtils.getCustomTextSize(16));
        }
    }

    /**
     * Same fields and sizes as HolderText, looked up under the link layout's ids. The two setters
     * treat them alike, so keep the two holders in step.
     */
    class HolderLink {
        TextView time, nameLeft, nameRight, contentLeft, contentRight;
        ImageView imageLeft, imageRight;
        RelativeLayout layoutLeft, layoutRight, sendLayout;
        ProgressBar sending;
        TextView sendError;

        HolderLink(View convertView) {
            time = (TextView) convertView.
                    findViewById(R.id.chat_item_link_time);
            imageLeft = (ImageView) convertView
                    .findViewById(R.id.chat_link_image_left);
            imageRight = (ImageView) convertView
                    .findViewById(R.id.chat_link_image_right);
            layoutLeft = (RelativeLayout) convertView
                    .findViewById(R.id.chat_link_layout_left);
            layoutRight = (RelativeLayout) convertView
                    .findViewById(R.id.chat_link_layout_right);
            nameLeft = (TextView) convertView.
                    findViewById(R.id.chat_link_name_left);
            nameRight = (TextView) convertView.
                    findViewById(R.id.chat_link_name_right);
            contentLeft = (TextView) convertView.
                    findViewById(R.id.chat_link_content_left);
            contentRight = (TextView) convertView.
                    findViewById(R.id.chat_link_content_right);
            sendLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chat_link_sendstate_layout);
            sending = (ProgressBar) convertView
                    .findViewById(R.id.chat_link_sendstate_bar);
            sendError = (TextView) convertView
                    .findViewById(R.id.chat_link_sendstate_error);
            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            contentLeft.setTextSize(StringUtils.getCustomTextSize(16));
            contentRight.setTextSize(StringUtils.getCustomTextSize(16));
        }
    }

    /**
     * Invitation row views. The accept labels use base size 18, larger than the 16 used for
     * titles, and the click layouts are the long-press targets.
     */
    class HolderInvite {
        TextView time, nameLeft, nameRight, intiveTitleLeft, intiveTitleRight, intiveAccpetLeft, intiveAccpetRight;
        ImageView imageLeft, imageRight;
        RelativeLayout layoutLeft, layoutRight;
        LinearLayout clickLayoutLeft, clickLayoutRight;

        public HolderInvite(View view) {
            time = view.findViewById(R.id.chat_item_invite_time);
            imageLeft = view.findViewById(R.id.chat_invite_image_left);
            imageRight = (ImageView) view
                    .findViewById(R.id.chat_invite_image_right);
            layoutLeft = (RelativeLayout) view
                    .findViewById(R.id.chat_invite_layout_left);
            layoutRight = (RelativeLayout) view
                    .findViewById(R.id.chat_invite_layout_right);
            nameLeft = view.findViewById(R.id.chat_invite_name_left);
            nameRight = view.findViewById(R.id.chat_invite_name_right);
            intiveTitleLeft = (TextView) view
                    .findViewById(R.id.chat_invite_title_left);
            intiveTitleRight = view.findViewById(R.id.chat_invite_title_right);
            intiveAccpetLeft = view.findViewById(R.id.chat_invite_accpet_left);
            intiveAccpetRight = view.findViewById(R.id.chat_invite_accpet_right);
            clickLayoutLeft = view.findViewById(R.id.chat_invite_click_view_left);
            clickLayoutRight = view.findViewById(R.id.chat_invite_click_view_right);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            intiveTitleLeft.setTextSize(StringUtils.getCustomTextSize(16));
            intiveTitleRight.setTextSize(StringUtils.getCustomTextSize(16));
            intiveAccpetLeft.setTextSize(StringUtils.getCustomTextSize(18));
            intiveAccpetRight.setTextSize(StringUtils.getCustomTextSize(18));
        }
    }

    /**
     * Both sides of the image row plus one shared set of send-state views, which are only used for
     * own rows. tipsLeft and tipsRight start empty and are filled at bind time by setTipsLayout.
     */
    class HolderImage {
        LinearLayout clickViewLeft, clickViewRight;
        TextView time, nameLeft, nameRight, titleLeft, titleRight, intreduceLeft, intreduceRight;
        ImageView imageLeft, imageRight;
        ImageView resLeft, resRight;
        RelativeLayout layoutLeft, layoutRight, sendLayout;
        ProgressBar sending;
        TextView sendError;
        ProgressBar upPercent;
        ImageView upCancle;
        LinearLayout tipsLeft, tipsRight;

        HolderImage(View convertView) {
            time = (TextView) convertView.
                    findViewById(R.id.chat_item_image_time);
            imageLeft = convertView.findViewById(R.id.chat_item_image_image_left);
            imageRight = convertView.findViewById(R.id.chat_item_image_image_right);
            layoutLeft = convertView.findViewById(R.id.chat_item_image_layout_left);
            layoutRight = convertView.findViewById(R.id.chat_item_image_layout_right);
            nameLeft = convertView.findViewById(R.id.chat_item_image_name_left);
            nameRight = convertView.findViewById(R.id.chat_item_image_name_right);
            resLeft = convertView.findViewById(R.id.chat_image_imageview_left);
            resRight = convertView.findViewById(R.id.chat_image_imageview_right);
            titleLeft = convertView.findViewById(R.id.chat_image_title_left);
            titleRight = convertView.findViewById(R.id.chat_image_title_right);

            intreduceLeft = convertView.findViewById(R.id.chat_image_title_small_left);
            intreduceRight = convertView.findViewById(R.id.chat_image_title_small_right);

            tipsLeft = convertView.findViewById(R.id.chat_image_tips_layout_left);
            tipsRight = convertView.findViewById(R.id.chat_image_tips_layout_right);

            clickViewLeft = convertView.findViewById(R.id.chat_image_click_view_left);
            clickViewRight = convertView.findViewById(R.id.chat_image_click_view_right);

            sendLayout = convertView.findViewById(R.id.chat_image_sendstate_layout);
            sending = convertView.findViewById(R.id.chat_image_sendstate_bar);
            sendError = convertView.findViewById(R.id.chat_image_sendstate_error);
            upPercent = convertView.findViewById(R.id.chat_image_progressbar);
            upCancle = convertView.findViewById(R.id.chat_image_upcancle);


            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            titleLeft.setTextSize(StringUtils.getCustomTextSize(16));
            titleRight.setTextSize(StringUtils.getCustomTextSize(16));
            intreduceLeft.setTextSize(StringUtils.getCustomTextSize(15));
            intreduceRight.setTextSize(StringUtils.getCustomTextSize(15));
        }
    }

    /**
     * Both sides of the multi-image row. sendingLayout, upPercent, upCancle, sendError and
     * sendSuccessCount belong only to own rows. The click views are RelativeLayouts, unlike the
     * image row's.
     */
    class HolderImagePackage {
        TextView time, nameLeft, nameRight, titleLeft, titleRight, imageCountLeft, imageCountRight;
        ImageView imageLeft, imageRight;
        LinearLayout titleLayoutLeft, titleLayoutRight, sendingLayout;
        ImageView resLeft, resRight;
        RelativeLayout layoutLeft, layoutRight, clickViewLeft, clickViewRight;
        TextView sendError;
        ProgressBar upPercent;
        ImageView upCancle;
        TextView sendSuccessCount;

        HolderImagePackage(View convertView) {
            time = convertView.findViewById(R.id.chat_item_image_package_time);
            imageLeft = convertView.findViewById(R.id.chat_item_image_package_left);
            imageRight = convertView.findViewById(R.id.chat_item_image_image_package_right);
            layoutLeft = convertView.findViewById(R.id.chat_item_image_package_layout_left);
            layoutRight = convertView.findViewById(R.id.chat_item_image_package_layout_right);
            nameLeft = convertView.findViewById(R.id.chat_item_image_package_name_left);
            nameRight = convertView.findViewById(R.id.chat_item_image_package_name_right);
            resLeft = convertView.findViewById(R.id.chat_image_package_imageview_left);
            resRight = convertView.findViewById(R.id.chat_image_package_imageview_right);
            titleLeft = convertView.findViewById(R.id.chat_image_package_title_left);
            titleRight = convertView.findViewById(R.id.chat_image_package_title_right);
            titleLayoutLeft = convertView.findViewById(R.id.chat_image_package_title_layout_left);
            titleLayoutRight = convertView.findViewById(R.id.chat_image_package_title_layout_right);
            sendingLayout = convertView.findViewById(R.id.chat_image_package_sending_layout);
            imageCountLeft = convertView.findViewById(R.id.chat_image_package_count_left);
            imageCountRight = convertView.findViewById(R.id.chat_image_package_count_right);

            clickViewLeft = convertView.findViewById(R.id.chat_image_package_click_view_left);
            clickViewRight = convertView.findViewById(R.id.chat_image_package_click_view_right);
            sendError = convertView.findViewById(R.id.chat_image_package_sendstate_error);
            upPercent = convertView.findViewById(R.id.chat_image_package_progressbar);
            upCancle = convertView.findViewById(R.id.chat_image_package_upcancle);
            sendSuccessCount = convertView.findViewById(R.id.chat_image_package_sendsuccess_count);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            titleLeft.setTextSize(StringUtils.getCustomTextSize(14));
            titleRight.setTextSize(StringUtils.getCustomTextSize(14));
            imageCountLeft.setTextSize(StringUtils.getCustomTextSize(14));
            imageCountRight.setTextSize(StringUtils.getCustomTextSize(14));
        }
    }

    /**
     * Video row views. sendingLayout, upFiletitle, upFileSize, sendPercent and upFileCancle are
     * only touched for own videos. imageViewLogo is a TextView even though it is hidden and shown
     * like an icon.
     */
    class HolderVideo {
        TextView time, nameLeft, nameRight, titleLeft, titleRight, sizeLeft, sizeRight;
        TextView upFiletitle, upFileSize;
        ImageView imageLeft, imageRight;
        ImageView resLeft, resRight;
        RelativeLayout layoutLeft, layoutRight, clickViewLeft, clickViewRight;
        LinearLayout sendingLayout, titleLayoutLeft, titleLayoutRight;
        TextView sendError;
        ProgressBar sendPercent;
        ImageView upFileCancle;
        TextView imageViewLogo;

        HolderVideo(View convertView) {
            time = convertView.findViewById(R.id.chat_item_video_time);
            imageLeft = convertView.findViewById(R.id.chat_item_video_image_left);
            imageRight = convertView.findViewById(R.id.chat_item_video_image_right);
            layoutLeft = convertView.findViewById(R.id.chat_item_video_layout_left);
            layoutRight = convertView.findViewById(R.id.chat_item_video_layout_right);
            nameLeft = convertView.findViewById(R.id.chat_item_video_name_left);
            nameRight = convertView.findViewById(R.id.chat_item_video_name_right);
            resLeft = convertView.findViewById(R.id.chat_video_iamgeview_left);
            resRight = convertView.findViewById(R.id.chat_video_iamgeview_right);
            titleLeft = convertView.findViewById(R.id.chat_video_title_left);
            titleRight = convertView.findViewById(R.id.chat_video_title_right);
            sizeLeft = convertView.findViewById(R.id.chat_video_size_left);
            sizeRight = convertView.findViewById(R.id.chat_video_size_right);

            clickViewLeft = convertView.findViewById(R.id.chat_video_click_view_left);
            clickViewRight = convertView.findViewById(R.id.chat_video_click_view_right);
            sendingLayout = convertView.findViewById(R.id.chat_video_sending_layout);
            titleLayoutLeft = convertView.findViewById(R.id.chat_video_title_layout_left);
            titleLayoutRight = convertView.findViewById(R.id.chat_video_title_layout_right);
            sendError = convertView.findViewById(R.id.chat_video_error);
            sendPercent = convertView.findViewById(R.id.chat_video_progressbar);
            upFiletitle = convertView.findViewById(R.id.chat_video_uptitle);
            upFileSize = convertView.findViewById(R.id.chat_video_upsize);
            upFileCancle = convertView.findViewById(R.id.chat_video_upcancle);
            imageViewLogo = convertView.findViewById(R.id.chat_video_iamgeview_logo);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            upFiletitle.setTextSize(StringUtils.getCustomTextSize(10));
            upFileSize.setTextSize(StringUtils.getCustomTextSize(10));
            titleLeft.setTextSize(StringUtils.getCustomTextSize(14));
            titleRight.setTextSize(StringUtils.getCustomTextSize(14));
            sizeLeft.setTextSize(StringUtils.getCustomTextSize(14));
            sizeRight.setTextSize(StringUtils.getCustomTextSize(14));
        }
    }

    /**
     * Views of the type 5 row. The click views are RelativeLayouts, although the setter gives them
     * LinearLayout.LayoutParams, so the parent in the XML decides which params class is accepted.
     */
    class HolderLiveBeforeStart {
        TextView time, nameLeft, nameRight, tipLeft, tipRight;
        ImageView imageLeft, imageRight;
        ImageView resLeft, resRight;
        RelativeLayout layoutLeft, layoutRight, clickViewLeft, clickViewRight;

        HolderLiveBeforeStart(View convertView) {
            time = convertView.findViewById(R.id.chat_beforestart_time);
            imageLeft = convertView.findViewById(R.id.chat_beforestart_image_left);
            imageRight = convertView.findViewById(R.id.chat_beforestart_image_right);
            layoutLeft = convertView.findViewById(R.id.chat_beforestart_layout_left);
            layoutRight = convertView.findViewById(R.id.chat_beforestart_layout_right);
            nameLeft = convertView.findViewById(R.id.chat_beforestart_name_left);
            nameRight = convertView.findViewById(R.id.chat_beforestart_name_right);
            resLeft = convertView.findViewById(R.id.chat_beforestart_res_iamgeview_left);
            resRight = convertView.findViewById(R.id.chat_beforestart_res_iamgeview_right);
            tipLeft = convertView.findViewById(R.id.chat_beforestart_tip_left);
            tipRight = convertView.findViewById(R.id.chat_beforestart_tip_right);

            clickViewLeft = convertView.findViewById(R.id.chat_beforestart_res_click_view_left);
            clickViewRight = convertView.findViewById(R.id.chat_beforestart_res_click_view_right);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            tipLeft.setTextSize(StringUtils.getCustomTextSize(14));
            tipRight.setTextSize(StringUtils.getCustomTextSize(14));
        }
    }

    /**
     * Same shape as the type 5 holder, looked up under the type 17 layout's ids.
     */
    class HolderLiveStart {
        TextView time, nameLeft, nameRight, tipLeft, tipRight;
        ImageView imageLeft, imageRight;
        ImageView resLeft, resRight;
        RelativeLayout layoutLeft, layoutRight, clickViewLeft, clickViewRight;

        HolderLiveStart(View convertView) {
            time = convertView.findViewById(R.id.chat_start_time);
            imageLeft = convertView.findViewById(R.id.chat_start_image_left);
            imageRight = convertView.findViewById(R.id.chat_start_image_right);
            layoutLeft = convertView.findViewById(R.id.chat_start_layout_left);
            layoutRight = convertView.findViewById(R.id.chat_start_layout_right);
            nameLeft = convertView.findViewById(R.id.chat_start_name_left);
            nameRight = convertView.findViewById(R.id.chat_start_name_right);
            resLeft = convertView.findViewById(R.id.chat_start_iamgeview_left);
            resRight = convertView.findViewById(R.id.chat_start_iamgeview_right);
            tipLeft = convertView.findViewById(R.id.chat_start_tip_left);
            tipRight = convertView.findViewById(R.id.chat_start_tip_right);

            clickViewLeft = convertView.findViewById(R.id.chat_start_res_click_view_left);
            clickViewRight = convertView.findViewById(R.id.chat_start_res_click_view_right);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            tipLeft.setTextSize(StringUtils.getCustomTextSize(14));
            tipRight.setTextSize(StringUtils.getCustomTextSize(14));
        }
    }

    /**
     * Type 18 row views. upFileLayout and upFileProgress show the own-row progress strip, and the
     * size fields hold the formatted duration.
     */
    class HolderLiveStop {
        TextView time, nameLeft, nameRight, titleLeft, titleRight, sizeLeft, sizeRight;
        ImageView imageLeft, imageRight;
        ImageView resImageLeft, resImageRight;
        RelativeLayout layoutLeft, layoutRight, clickViewLeft, clickViewRight, upFileLayout;
        ProgressBar upFileProgress;

        HolderLiveStop(View convertView) {
            time = convertView.findViewById(R.id.chat_stop_time);
            imageLeft = convertView.findViewById(R.id.chat_stop_image_left);
            imageRight = convertView.findViewById(R.id.chat_stop_image_right);
            layoutLeft = convertView.findViewById(R.id.chat_stop_layout_left);
            layoutRight = convertView.findViewById(R.id.chat_stop_layout_right);
            nameLeft = convertView.findViewById(R.id.chat_stop_name_left);
            nameRight = convertView.findViewById(R.id.chat_stop_name_right);
            titleLeft = convertView.findViewById(R.id.chat_live_stop_title_left);
            titleRight = convertView.findViewById(R.id.chat_live_stop_title_right);
            sizeLeft = convertView.findViewById(R.id.chat_live_stop_videotime_left);
            sizeRight = convertView.findViewById(R.id.chat_live_stop_videotime_right);

            resImageLeft = convertView.findViewById(R.id.chat_live_stop_imageview_left);
            resImageRight = convertView.findViewById(R.id.chat_live_stop_imageview_right);

            clickViewLeft = convertView.findViewById(R.id.chat_live_stop_click_view_left);
            clickViewRight = convertView.findViewById(R.id.chat_live_stop_click_view_right);

            upFileProgress = convertView.findViewById(R.id.chat_livestop_progressbar);
            upFileLayout = convertView.findViewById(R.id.chat_livestop_progress_layout);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
            titleLeft.setTextSize(StringUtils.getCustomTextSize(14));
            titleRight.setTextSize(StringUtils.getCustomTextSize(14));
            sizeLeft.setTextSize(StringUtils.getCustomTextSize(14));
            sizeRight.setTextSize(StringUtils.getCustomTextSize(14));
        }
    }

    /**
     * Type 22 row views. Only the click layouts have behavior, and that is the long-press menu.
     */
    class HolderLiveCancle {
        TextView time, nameLeft, nameRight;
        ImageView imageLeft, imageRight;
        RelativeLayout layoutLeft, layoutRight;
        LinearLayout clickViewLeft, clickViewRight;

        HolderLiveCancle(View convertView) {
            time = convertView.findViewById(R.id.chat_cancle_time);
            imageLeft = convertView.findViewById(R.id.chat_cancle_image_left);
            imageRight = convertView.findViewById(R.id.chat_cancle_image_right);
            layoutLeft = convertView.findViewById(R.id.chat_cancle_layout_left);
            layoutRight = convertView.findViewById(R.id.chat_cancle_layout_right);
            nameLeft = convertView.findViewById(R.id.chat_cancle_name_left);
            nameRight = convertView.findViewById(R.id.chat_cancle_name_right);

            clickViewLeft = convertView.findViewById(R.id.chat_cancle_click_layout_left);
            clickViewRight = convertView.findViewById(R.id.chat_cancle_click_layout_right);

            time.setTextSize(StringUtils.getCustomTextSize(13));
            nameLeft.setTextSize(StringUtils.getCustomTextSize(12));
            nameRight.setTextSize(StringUtils.getCustomTextSize(12));
        }
    }

    /**
     * Placeholder row views. The whole layout is the tap target, and viewLeft holds the count
     * label.
     */
    class HolderAggregate {
        LinearLayout layout;
        TextView viewLeft;

        HolderAggregate(View convertView) {
            layout = convertView.findViewById(R.id.chat_aggregate_layout);
            viewLeft = convertView.findViewById(R.id.chat_aggregate_left);

            viewLeft.setTextSize(StringUtils.getCustomTextSize(13));
        }
    }

    /**
     * The single text view of the generic row, sized at base 16.
     */
    class HolderOther {
        TextView content;

        HolderOther(View convertView) {
            content = convertView.findViewById(R.id.chat_item_other_message);
            content.setTextSize(StringUtils.getCustomTextSize(16));
        }
    }

    /**
     * Builds a new options object on each call, with auto-rotate, a 7dp corner radius and crop,
     * and the same drawable while loading and on failure. Used for message pictures.
     */
    private ImageOptions getNewImageOption() {
        return new ImageOptions.Builder().setAutoRotate(true)
                .setRadius(DensityUtil.dip2px(7)).setCrop(true)
                .setLoadingDrawableId(R.drawable.ic_picture_loadfailed)
                .setFailureDrawableId(R.drawable.ic_picture_loadfailed).build();
    }

    /**
     * The same as getNewImageOption but without auto-rotate. Used for video and live screenshots.
     */
    private ImageOptions getNewAlvotroOption() {
        return new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(7)).setCrop(true)
                .setLoadingDrawableId(R.drawable.ic_picture_loadfailed)
                .setFailureDrawableId(R.drawable.ic_picture_loadfailed).build();
    }

    /**
     * Rebuilds the tag area from scratch. Each list entry becomes one horizontal row, and each
     * comma-separated piece of it becomes a single-line TextView. For example, the entries "#a,#b"
     * and "#c" give two rows holding two chips and one chip. removeAllViews runs first so a
     * recycled row does not keep the previous message's chips. Returns whether anything was shown,
     * and the callers here ignore that value.
     */
    private boolean setTipsLayout(LinearLayout tipsLayout, List<String> tipsList) {
        if (!(tipsList == null || tipsList.isEmpty())) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsLayout.removeAllViews();
            for (int i = 0; i < tipsList.size(); i++) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                String[] strArray = tipsList.get(i).split(",");
                for (int j = 0; j < strArray.length; j++) {
                    TextView textView = new TextView(activity);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    String text = strArray[j];
                    textView.setText(text);
                    textView.setTextSize(StringUtils.getCustomTextSize(15));
                    textView.setTextColor(0xff0084d8);
                    textView.setGravity(Gravity.CENTER);
                    textView.setSingleLine();
                    textView.setPadding(StringUtils.dpTopx(activity, 6), StringUtils.dpTopx(activity, 6), 0, 0);
                    // A tap opens the tag search page in PlainWebPageActivity. The query holds the
                    // chip text after a leading '#', URL-encoded as UTF-8, and if encoding throws,
                    // the unencoded text is used instead.
                    textView.setOnClickListener(v -> {
                        String txt = "";
                        if (text.startsWith("#")) {
                            txt = text.substring(1);
                        }
                        String url;
                        try {
                            url = "/mobile/html/search_tag.html?tag=" + URLEncoder.encode(txt, "utf-8");
                        } catch (Exception e) {
                            url = "/mobile/html/search_tag.html?tag=" + txt;
                        }
                        Intent intent = new Intent(activity, PlainWebPageActivity.class);
                        intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
                        activity.startActivity(intent);
                    });
                    layout.addView(textView);
                }
                tipsLayout.addView(layout);
                tipsLayout.setPadding(0, 0, StringUtils.dpTopx(activity, 6), StringUtils.dpTopx(activity, 6));
            }
            return true;
        } else {
            tipsLayout.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Attaches a long-press menu that is built from scratch in a new Dialog on each press, so its
     * entries reflect the message's state at press time rather than when the row was bound.
     * isTextMessage chooses between copy-and-forward and share. The listener returns true, which
     * consumes the press, so no click follows it.
     */
    private void longClickShowDialog(View view, final ChatMessage message, final boolean isTextMessage) {

        view.setOnLongClickListener(v -> {
            final Dialog dialog = new Dialog(activity, R.style.message_longclick);
            View viewLayout = LayoutInflater.from(activity).inflate(R.layout.chat_long_click_layout, null);
            TextView viewCopy = viewLayout.findViewById(R.id.chat_longclick_copy);
            TextView viewDelete = viewLayout.findViewById(R.id.chat_longclick_delete);
            TextView viewTranspond = viewLayout.findViewById(R.id.chat_longclick_transpond);   //转发或分享
            TextView viewUndo = viewLayout.findViewById(R.id.chat_longclick_undo);
            TextView retrySend = viewLayout.findViewById(R.id.chat_longclick_retry_send);

            // Text messages can always be copied to the clipboard. Forwarding opens
            // ShareGroupMessageActivity with the type and content, and only for send state 1.
            if (isTextMessage) {
                viewCopy.setVisibility(View.VISIBLE);
                viewCopy.setText("复制");
                viewCopy.setOnClickListener(clickView -> {
                    ClipboardManager clip = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(message.getContent());
                    Toast.makeText(activity, "已经复制到粘贴板", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                });
                if (message.getSendState() == 1) {
                    viewTranspond.setVisibility(View.VISIBLE);
                    viewTranspond.setText("转发");
                    viewTranspond.setOnClickListener(clickView -> {
                        Intent intent = new Intent(activity,
                                ShareGroupMessageActivity.class);
                        intent.putExtra("isTextSend", true);
                        intent.putExtra("type", message.getType());
                        intent.putExtra("content", message.getContent());
                        activity.startActivity(intent);
                        dialog.dismiss();
                    });
                } else {
                    viewTranspond.setVisibility(View.GONE);
                }
            } else {
                // Share is offered only for send state 1, a type other than 22, and a message
                // where isFromNetRequest is false. In every other case copy, its divider and the
                // share entry are all hidden.
                if (message.getSendState() == 1 && message.getType() != 22 && !message.isFromNetRequest()) {
                    viewCopy.setVisibility(View.GONE);
                    viewLayout.findViewById(R.id.chat_longclick_copy_line).setVisibility(View.GONE);
                    viewTranspond.setVisibility(View.VISIBLE);
                    viewTranspond.setText("分享");
                    viewTranspond.setOnClickListener(clickView -> {
                        Utils.openShareStateRequest(activity, mHandler, message, mShareUtils);
                        dialog.dismiss();
                    });
                } else {
                    viewCopy.setVisibility(View.GONE);
                    viewLayout.findViewById(R.id.chat_longclick_copy_line).setVisibility(View.GONE);
                    viewTranspond.setVisibility(View.GONE);
                }
            }
            // While sending, the delete entry turns into cancel, which acts at once with no
            // confirmation. At upload stage 1 the upload is stopped, and at stage 6 transcoding is
            // cancelled. The pending request is then dropped, the row removed and the group
            // summary updated.
            if (message.getSendState() == 2) {
                viewDelete.setText("取消");
                viewDelete.setOnClickListener(clickView -> {
                    if (message.getUpload() != null) {
                        if (message.getUpFlileState() == 1) {
                            message.getUpload().stopUpload(message.getUploadId());
                        } else if (message.getUpFlileState() == 6) {
                            message.getUpload().cancelTransCode();
                        }
                    }
                    top.sendingBoxManager.removeNetRequest(message.getNetRequestId());
                    mDataList.remove(message);
                    notifyDataSetChanged();
                    if (mDataList.size() == 0) {
                        updataGroupInf(null, activity.mGroup);
                    } else {
                        updataGroupInf(mDataList.get(mDataList.size() - 1), activity.mGroup);
                    }
                    dialog.dismiss();
                });
            } else {
                // For every other state, delete opens the bottom confirmation popup, which makes
                // the final choice.
                viewDelete.setText("删除");
                viewDelete.setOnClickListener(clickView -> {
                    showDeletePopWindow(message);
                    dialog.dismiss();
                });
            }

            // Undo is shown only for the session user's own messages in state 1 whose type is not
            // 5, 17 or 22 and that are not from a net request. Otherwise the entry and its divider
            // are hidden.
            if (message.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()
                    && message.getSendState() == 1 && message.getType() != 5 && message.getType() != 17
                    && message.getType() != 22 && !message.isFromNetRequest()) {
                viewUndo.setOnClickListener(clickView -> {
                    undoMessag(message);
                    dialog.dismiss();
                });
            } else {
                viewUndo.setVisibility(View.GONE);
                viewLayout.findViewById(R.id.chat_longclick_undo_line).setVisibility(View.GONE);
            }
            // Resend is shown only for failed messages (state 0) where isErrorMessage is false.
            // Its visibility is only ever set to VISIBLE here, so in other cases the inflated
            // layout decides.
            if (message.getSendState() == 0 && !message.isErrorMessage()) {
                retrySend.setVisibility(View.VISIBLE);
                viewLayout.findViewById(R.id.chat_longclick_retry_send_line).setVisibility(View.VISIBLE);
                retrySend.setOnClickListener(clickView -> {
                    retrySendMessage(message);
                    dialog.dismiss();
                });
            }
            dialog.setContentView(viewLayout);
            dialog.show();
            return true;
        });
    }


    /**
     * Builds a JSON body that identifies the message by id, uid, gid, type, deliver time and
     * resource fields, and sends it with emitToNode. The command name depends on whether the
     * message's gid equals the session user's private group id. The callback has an empty body, so
     * this method changes nothing in mDataList.
     */
    private void undoMessag(ChatMessage message) {
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonChild = new JSONObject();
        jsonChild.put("id", message.getMid());
        jsonChild.put("uid", message.getCreator().getUid());
        jsonChild.put("gid", message.getGid());
        jsonChild.put("cmt", message.getType());
        jsonChild.put("deliverTime", message.getDeliverTime());
        jsonChild.put("rid", message.getResourceId());
        jsonChild.put("sharedId", message.getSharedId());
        jsonChild.put("resourceType", message.getResourceType());
        jsonBody.put("message", jsonChild);
        String mn = null;
        if ((message.getGid()) == NJSWrapper.getSingleton().getSession().getUser().getPrivateGroupId()) {
            mn = "UndoPrivateGroupMessage";
        } else {
            mn = "UndoChatMessage";
        }

        NJSWrapper.getSingleton().emitToNode(mn, jsonBody, new Callback() {
            @Override
            public void call(Object err, Message message) {
            }
        });
    }

    /**
     * Asks for confirmation before cancelling an upload in progress. On confirm, the row is
     * removed, the group summary is updated and the pending request is dropped, in the same order
     * as the image row's cancel button.
     */
    private void showCancleDialog(final ChatMessage data) {
        final Dialog dialog = new Dialog(activity, R.style.chat_cancel);
        View view = LayoutInflater.from(activity).inflate(R.layout.chat_cancel_dialog_layout, null);
        view.findViewById(R.id.chat_cancle_dialog_sure).setOnClickListener(v -> {
            // If the send has finished or failed while the dialog was open, confirming only closes
            // it, so a message that has left state 2 is not removed.
            if (data.getSendState() != 2) {
                dialog.dismiss();
            } else {
                // For type 38, no stop or transcode cancel is called here. Only the pending
                // request removal below applies.
                if (data.getUpload() != null && data.getType() != 38) {
                    if (data.getUpFlileState() == 1) {
                        data.getUpload().stopUpload(data.getUploadId());
                    } else if (data.getUpFlileState() == 6) {
                        data.getUpload().cancelTransCode();
                    }
                }
                mDataList.remove(data);
                notifyDataSetChanged();
                if (mDataList.size() == 0) {
                    updataGroupInf(null, activity.mGroup);
                } else {
                    updataGroupInf(mDataList.get(mDataList.size() - 1), activity.mGroup);
                }
                top.sendingBoxManager.removeNetRequest(data.getNetRequestId());
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.chat_cancle_dialog_cancle).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows a bottom popup that confirms deletion, while the screen behind is dimmed to alpha 0.7.
     * The dismiss listener resets it to 1, so any way of closing the popup, including an outside
     * touch, restores the screen.
     */
    private void showDeletePopWindow(final ChatMessage message) {
        View popWindowView = LayoutInflater.from(activity).inflate(R.layout.chat_delete_popwindow_layout, null);
        // 创建PopupWindow实例
        final PopupWindow popupWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow的View点击事件
        popWindowView.findViewById(R.id.chat_delete_view).setOnClickListener(clickView -> {
            // A message that is not failed and not from a net request is deleted by sending
            // DeleteChatMessage with emitToNode, with the same JSON shape as undo, and the row
            // stays in the list here. Failed or net-request messages are removed locally at once,
            // and their pending request is dropped.
            if (message.getSendState() != 0 && !message.isFromNetRequest()) {
                JSONObject jsonBody = new JSONObject();
                JSONObject jsonChild = new JSONObject();
                jsonChild.put("id", message.getMid());
                jsonChild.put("uid", message.getCreator().getUid());
                jsonChild.put("gid", message.getGid());
                jsonChild.put("cmt", message.getType());
                jsonChild.put("deliverTime", message.getDeliverTime());
                jsonChild.put("rid", message.getResourceId());
                jsonChild.put("sharedId", message.getSharedId());
                jsonChild.put("resourceType", message.getResourceType());
                jsonBody.put("message", jsonChild);
                String mn = null;
                mn = "DeleteChatMessage";
                NJSWrapper.getSingleton().emitToNode(mn, jsonBody, new Callback() {
                    @Override
                    public void call(Object err, Message message) {
                    }
                });
            } else {
                mDataList.remove(message);
                notifyDataSetChanged();
                // The stored local copy is deleted only when the message is neither an error
                // message nor from a net request.
                if (!message.isErrorMessage() && !message.isFromNetRequest())
                    NJSWrapper.getSingleton().getController().deleteChatMessageFromId(message);
                top.sendingBoxManager.removeNetRequest(message.getNetRequestId());
            }
            popupWindow.dismiss();
        });
        popWindowView.findViewById(R.id.chat_delete_cancle).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        Utils.backgroundAlpha(activity, 0.7f);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> Utils.backgroundAlpha(activity, 1f));
    }

    /**
     * Requeues a message. It is moved to the end of the list, set to state 2 with the current time
     * as send time, and the selection is moved to the end. Type 1 builds a NetRequest at step 4
     * with msgType 0. Types 2, 4 and 38 build one at step 1 with msgType 1, 2 and 4. Any other
     * type is only moved and marked as sending, with no request started.
     */
    private void retrySendMessage(final ChatMessage message) {
        mDataList.remove(message);
        message.setSendState(2);
        message.setSendTime(System.currentTimeMillis());
        mDataList.add(message);
        notifyDataSetChanged();
        mListView.setSelection(mListView.getCount());
        if (message.getType() == 1) {
            NetRequest request = new NetRequest();
            request.setMessage(message);
            request.setMsgType(0);
            request.setStep(4);
            // The old request is removed from top.sendingBoxManager before the new one is sent, so
            // a message has one pending request at a time.
            top.sendingBoxManager.removeNetRequest(message.getNetRequestId());
            top.sendingBoxManager.sendNetRequest(request);
            // The new request's id is read after sendNetRequest and written onto the message.
            // updateNetRequest then stores the request again with that link.
            request.getMessage().setNetRequestId(request.getId());
            message.setNetRequestId(request.getId());
            top.sendingBoxManager.updateNetRequest(request);
            // A null response leaves the message in state 2. Only a non-null reply moves it on.
            top.netRequestProcessor.startSendingSingle(request, (Object err, Message response) -> {
                mHandler.post(() -> {
                    if (response != null) {
                        // On 200 the returned mid is stored. A positive deliver_time means delivered:
                        // the state becomes 1 and the local unsent copy is deleted. Otherwise the
                        // message stays in the sending state.
                        if (response.getCode() == 200) {
                            long time = response.getBody().getLongValue("deliver_time");
                            long mid = response.getBody().getLongValue("mid");
                            if (time > 0) {
                                message.setMid(mid);
                                message.setSendState(1);
                                notifyDataSetChanged();
                                NJSWrapper.getSingleton().getController().deleteChatMessageFromId(message);
                            } else {
                                message.setMid(mid);
                            }

                        } else {
                            // Any reply code other than 200 drops the pending request and marks
                            // the message failed, which brings back the retry mark.
                            top.sendingBoxManager.removeNetRequest(request.getId());
                            message.setSendState(0);
                            notifyDataSetChanged();
                        }
                    }
                });

            });
        } else if (message.getType() == 2 || message.getType() == 4 || message.getType() == 38) {
            NetRequest request = new NetRequest();
            request.setStep(1);
            if (message.getType() == 2) {
                request.setMsgType(1);
            } else if (message.getType() == 38) {
                request.setMsgType(4);
            } else if (message.getType() == 4) {
                request.setMsgType(2);
            }
            request.setMessage(message);
            // Unlike the text branch, only the request's copy of the message gets the new id here.
            top.sendingBoxManager.removeNetRequest(message.getNetRequestId());
            top.sendingBoxManager.sendNetRequest(request);
            request.getMessage().setNetRequestId(request.getId());
            top.sendingBoxManager.updateNetRequest(request);
            top.netRequestProcessor.startSendingSingle(request, (Object err, Message response) -> {
                mHandler.post(() -> {
                    if (response != null) {
                        // For media, a code other than 200 marks the message failed. A 200 only
                        // deletes the local unsent copy and leaves the send state unchanged here.
                        if (response.getCode() != 200) {
                            top.sendingBoxManager.removeNetRequest(request.getId());
                            message.setSendState(0);
                            notifyDataSetChanged();
                        } else {
                            NJSWrapper.getSingleton().getController().deleteChatMessageFromId(message);
                        }
                    }
                });

            });
        }
    }

    /**
     * Opens the personal page as a relative address in PlainWebPageActivity. For example, uid 42
     * gives /mobile/html/personal_page.html?uid=42.
     */
    private void jumpToPersonPage(long uid) {
        Intent intent = new Intent(activity, PlainWebPageActivity.class);
        String url = "/mobile/html/" + "personal_page.html?uid=" + uid;
        intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Writes the list's new last message into the group summary and saves it through the
     * controller's updateGroupInfo. A null message clears the title and resets the last sent time
     * and type to 0. A non-null one sets the title from ChatUtils.generateLastMessageTitle and the
     * type, but leaves the last sent time unchanged.
     */
    final void updataGroupInf(ChatMessage data, Group group) {
        if (data == null) {
            group.setLastMessageTitle(null);
            group.setLastSentTime(0);
            group.setLastMessageType(0);
        } else {
            group.setLastMessageTitle(ChatUtils.generateLastMessageTitle(data));
            group.setLastMessageType(data.getType());
        }
        NJSWrapper.getSingleton().getController().updateGroupInfo(group);
    }
}

/*
 * Feeds the home page's group list, turning each Group into a row with a round avatar, name, last
 * message, time or live icon, and unread badge. The constructor reads the user's private and
 * public group ids once from the first stored UserInfo. getView reuses row views through a
 * ViewHolder kept in the shared mHolder field, and then binds the name through setLightName(Group,
 * String), which reads that same field. Groups that are hidden, or that match either stored id,
 * stay in the data but are drawn as a 1x1 pixel row. setLightName(String) sets a search term, and
 * getView highlights it in the names of the rows it binds after that.
 */
package com.alvotro.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.Group;
import com.alvotro.entity.MatchMode;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.ui.widgets.face.FaceConversionUtil;
import com.alvotro.util.StringUtils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 首页的Group list 的适配器
 */
public class GroupListAdapter extends BaseAdapter {

	/**
	 * Simple class name, for use as a log tag.
	 */
	public static final String TAG = GroupListAdapter.class.getSimpleName();
	/** 群组列表的数据 */
	private List<Group> mDataList;
	/** Layout的容器view */
	ViewHolder mHolder;
	/** 获得整个布局电容器 */
	LayoutInflater mInflater;
	/** 上下文 */
	Context mContext;
	/** 私有群和公开群的id */
	private long privateGroupId;
	private long publicGroupId;
	/**
	 * Search term highlighted in group names; the empty string means no highlight.
	 */
	String lightName = "";

	/** 框架图片缓存配置参数 */
	private ImageOptions imageOptions;

	/**
	 * The list passed in is stored as is, so changes to it show after the list view is told that
	 * its data changed.
	 */
	public GroupListAdapter(Context context, List<Group> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
		//查询public group和private group的id
		UserInfo userInfo = new UserInfoDao().findFirst();
		// If no user info or user is stored, both ids stay 0.
		if (null != userInfo) {
			User user = userInfo.getUser();
			if (null != user) {
				this.privateGroupId = user.getPrivateGroupId();
				this.publicGroupId = user.getPublicGroupId();
			}
		}
		// 50dp square crop with a 25dp corner radius, which draws a circle; the default group
		// image shows while loading and on failure.
		imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
				.setRadius(DensityUtil.dip2px(25)).setCrop(true)
				.setLoadingDrawableId(R.drawable.group_image_default)
				.setFailureDrawableId(R.drawable.group_image_default).build();
	}

	/**
	 * Only stores the term; rows show it when getView next binds them.
	 */
	public void setLightName(String name) {
		this.lightName = name;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mDataList.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//取数据
		Group group = mDataList.get(position);
		// Only a freshly inflated row has its holder built and stored as its tag; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {//缓存view为空 创建新的
			// 获取视图
			convertView = mInflater.inflate(R.layout.home_item, null);
			//生成holder
			mHolder = new ViewHolder();
			//找到头像
			mHolder.groupImage = convertView.findViewById(R.id.group_item_image);
			//群组类型图标
			mHolder.groupTypeImage = convertView.findViewById(R.id.group_type_item_icon);
			//直播状态图标
			mHolder.groupLiveImage = convertView.findViewById(R.id.group_item_live_imageview);
			//找到未读消息数
			mHolder.messageUnreadCount = convertView.findViewById(R.id.group_item_unread_num);
			//聊天名称
			mHolder.messageName = convertView.findViewById(R.id.group_item_name);
			//最后的消息内容
			mHolder.messageContent = convertView.findViewById(R.id.group_item_message);
			//最后的消息发送时间
			mHolder.messageTime = convertView.findViewById(R.id.group_item_time);
			//holder保存进位
			convertView.setTag(mHolder);
		} else {
			//非空取出缓存holder
			mHolder = (ViewHolder) convertView.getTag();
		}
		//判断当前系统字体大小的缩放倍率 计算item的高度
		AbsListView.LayoutParams params = null;//对界面宽高进行设置
		// Row height follows the system text scale: 68dp when the scale is above 1.0, otherwise
		// 64dp.
		if (AlvotroApplication.textSizeScal != 1.0) {//不是标准大小
			if (AlvotroApplication.textSizeScal < 1.0f) {//小于标准大小
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, StringUtils.dpTopx(mContext, 64));//占64dp
			} else if (AlvotroApplication.textSizeScal > 1.0f) {//大于标准大小
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, StringUtils.dpTopx(mContext, 68));//占68dp
			}
		} else {//使用标准大小
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, StringUtils.dpTopx(mContext, 64));//占64dp
		}
		// Height is set on every bind because a recycled row may have been collapsed to 1x1 below.
		convertView.setLayoutParams(params);//设置item的宽高
		x.image().bind(mHolder.groupImage, group.getImage(), imageOptions);
		String groupName = group.getNameOrRemark();
		// Must run after mHolder is set above, since it writes into mHolder.messageName.
		setLightName(group, groupName);
		mHolder.messageContent.setText(FaceConversionUtil.getInstace()
				.getExpressionString(mContext, group.getLastMessageTitle(), 16));

		// While the group has a live stream, the live icon replaces the time; INVISIBLE keeps the
		// time's space, so the layout does not shift.
		if (group.getLiveCount() > 0) {
			mHolder.groupLiveImage.setVisibility(View.VISIBLE);
			mHolder.messageTime.setVisibility(View.INVISIBLE);
		} else {
			mHolder.groupLiveImage.setVisibility(View.GONE);
			mHolder.messageTime.setVisibility(View.VISIBLE);
			mHolder.messageTime.setText(StringUtils.dateToString(group.getLastSentTime()));
		}
		// Sizes are reapplied on each bind so that they follow the custom text scale.
		mHolder.messageName.setTextSize(StringUtils.getCustomTextSize(16));
		mHolder.messageContent.setTextSize(StringUtils.getCustomTextSize(13));
		mHolder.messageTime.setTextSize(StringUtils.getCustomTextSize(12));
		//未读消息数
		if (group.getUnreadCount() > 0) {
			mHolder.messageUnreadCount.setVisibility(View.VISIBLE);
			//未读数超过99 显示99+
			String s = group.getUnreadCount() > 99 ? "99+" : String.valueOf(group
					.getUnreadCount());
			mHolder.messageUnreadCount.setText(s);
		} else {//不显示
			mHolder.messageUnreadCount.setVisibility(View.GONE);
		}
		//最后一条消息的term ：创建群0 拉取群1 邀请入群2
		if (group.getLastMessageType() == 0) {
			mHolder.groupTypeImage.setBackgroundResource(R.drawable.home_item_member);
		} else if (group.getLastMessageType() == 1) {
			mHolder.groupTypeImage.setBackgroundResource(R.drawable.home_item_member);
		} else {//无
			mHolder.groupTypeImage.setBackgroundResource(R.drawable.home_item_member);
		}
		// Shrinking the row to 1x1 keeps the item in getCount while nearly removing it from view;
		// this overrides the height set earlier in the same bind.
		if (group.isHidden()||group.getGid()==privateGroupId||group.getGid()==publicGroupId) {//在home页隐藏或者不能退出留在home页
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(1,1);
			convertView.setLayoutParams(param);
		}
		return convertView;
	}

	/**
	 * Highlights every literal occurrence of lightName in the name, in the search green.
	 * Pattern.quote makes regex characters match as plain text. For term "ab" and name "abcab",
	 * spans cover [0,2) and [3,5). With no term, the plain name is set. A null group or name
	 * returns at once and leaves the previous text in place.
	 */
	private void setLightName(Group group, String groupName) {
		if (group == null || groupName == null) {
			return;
		}
		SpannableStringBuilder style = new SpannableStringBuilder(groupName);

		if (!TextUtils.isEmpty(lightName)) {
			Pattern p = Pattern.compile(Pattern.quote(lightName));
			Matcher m = p.matcher(groupName);
			List<MatchMode> models = new ArrayList<MatchMode>();
			while (m.find()) {
				MatchMode model = new MatchMode();
				model.setSubString(m.group());
				model.setStart(m.start());
				model.setEnd(m.end());
				models.add(model);
			}
			for (int i = 0; i < models.size(); i++) {
				style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_serach_green)), models.get(i).getStart(),
						models.get(i).getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mHolder.messageName.setText(style);
		} else {
			style.clear();
			mHolder.messageName.setText(group.getNameOrRemark());
		}
	}

	/**
	 * 返回有效数据
	 * @param dataList
	 * @return
	 */
	private List<Group> getNotHiddenData(List<Group> dataList) {
		// Returns a new list that keeps the order of the input and drops groups flagged hidden.
		List<Group> resultList = new ArrayList<Group>();
		for (Group group : dataList) {
			if (!group.isHidden()) {
				resultList.add(group);
			}
		}
		return resultList;

	}

	/**
	 * View的持有者
	 */
	class ViewHolder {
		/** 群头像 */
		ImageView groupImage;
		/** 群类型(创建/拉取/邀请) */
		ImageView groupTypeImage;
		/**直播状态图标 */
		ImageView groupLiveImage;
		/** 未读消息数量 */
		TextView messageUnreadCount;
		/** 群名称 */
		TextView messageName;
		/** 消息主题 */
		TextView messageContent;
		/** 消息时间 */
		TextView messageTime;
	}
}

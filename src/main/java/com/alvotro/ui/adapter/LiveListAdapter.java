/*
 * Binds the live home page list, drawing each LiveList entry as a row with the host's avatar,
 * name, fan count, start time, title, stream snapshot, and like, view and comment counts. Row
 * views are reused through a ViewHolder stored in the view's tag and kept in mHolder during a
 * bind. Two image option sets are built once in the constructor: one for the round avatar and one
 * for the snapshot. Each bind reapplies the scaled text sizes and overwrites every field, so
 * recycled rows keep nothing from an earlier entry.
 */
package com.alvotro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotro.ui.bean.LiveList;
import com.alvotro.util.StringUtils;
import com.alvotro.vcloud.R;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Live首页适配器
 */
public class LiveListAdapter extends BaseAdapter {

	/** 存放数据 **/
	private ArrayList<LiveList> mDataList;
	/**
	 * Built from the constructor's context and used to inflate every new row.
	 */
	private LayoutInflater inflater;
	/**头像的缓存配置参数*/
	private ImageOptions NameOption;
	/** 当前直播图片缓存配置参数*/
	private ImageOptions liveResOption;
	/**
	 * Holder of the row being bound; replaced on each getView call.
	 */
	private ViewHolder mHolder;

	/**
	 * The caller's list is kept as is, and getCount and getItem read from it directly.
	 */
	public LiveListAdapter(ArrayList<LiveList> dataList, Context context) {
		mDataList = dataList;
		inflater = LayoutInflater.from(context); // 获得 Layout 布局
		//头像图片缓存配置参数
		NameOption = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
				.setRadius(DensityUtil.dip2px(25)).setCrop(true)
				.setLoadingDrawableId(R.drawable.logo)
				.setFailureDrawableId(R.drawable.logo).build();
		//当前视频图片缓存配置参数
		liveResOption = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.ic_picture_loadfailed).setFailureDrawableId(R.drawable.ic_picture_loadfailed)
				.build();
	}

	/**
	 * 前台获得条目总数量
	 */
	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * 根据条目的位置获得该条目在集合当中的ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据条目的位置获得条目在集合当中的内容
	 */
	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	/**
	 * 根据每一个条目的位置 获得对应的View ，并返回给前台用来显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LiveList data = (LiveList) getItem(position);
		if (convertView == null) {
			//创建holder
			mHolder = new ViewHolder();
			//加载直播列表view
			convertView = inflater.inflate(R.layout.video_list_item_layout,
					null); // 将xml布局转换为view对象
			//找到主播头像
			mHolder.iamge = convertView.findViewById(R.id.live_list_image);
			//找到当前视频
			mHolder.imagelive = convertView.findViewById(R.id.live_list_live_imageview);
			//主播昵称
			mHolder.name = convertView.findViewById(R.id.live_list_name);
			//主播粉丝数
			mHolder.nameFuns = convertView.findViewById(R.id.live_list_name_funs);
			//直播开始时间
			mHolder.messageTime = convertView.findViewById(R.id.live_list_times);
			//直播标题
			mHolder.title = convertView.findViewById(R.id.live_list_title);
			//点赞数
			mHolder.goodNumber = convertView.findViewById(R.id.live_list_good_number);
			//观看数
			mHolder.seeNumber = convertView.findViewById(R.id.live_list_see_number);
			//评论数
			mHolder.commentNumber = convertView.findViewById(R.id.live_list_comment_number);
			// Storing the holder lets recycled rows skip findViewById.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		//主播昵称
		mHolder.name.setTextSize(StringUtils.getCustomTextSize(15));
		//直播开始时间
		mHolder.messageTime.setTextSize(StringUtils.getCustomTextSize(12));
		//直播标题
		mHolder.title.setTextSize(StringUtils.getCustomTextSize(16));
		//点赞数
		mHolder.goodNumber.setTextSize(StringUtils.getCustomTextSize(15));
		//观看数
		mHolder.seeNumber.setTextSize(StringUtils.getCustomTextSize(15));
		//评论数
		mHolder.commentNumber.setTextSize(StringUtils.getCustomTextSize(15));
		//直播开始时间
		mHolder.messageTime.setText(StringUtils.dateToString(data.getTime()));
		//主播昵称
		mHolder.name.setText(data.getName());
		//直播标题
		mHolder.title.setText(data.getTitle());
		//直播人头像
		x.image().bind(mHolder.iamge, data.getPeopleUrl(), NameOption);
		//直播时是否有视频
		if (!StringUtils.isEmpty(data.getImageLiveUrl())) {
			// Snapshot loads only when a URL is present.
			x.image().bind(mHolder.imagelive, data.getImageLiveUrl(), liveResOption);
		}else {//无视频
			// Without a URL a fixed picture is set, so a recycled row does not keep another
			// stream's snapshot.
			mHolder.imagelive.setImageResource(R.drawable.chat_live_start);
		}
		//粉丝数
		if (data.getFunsCount() > 0) {
			mHolder.nameFuns.setText(data.getFunsCount() + "粉丝");
		}else {
			mHolder.nameFuns.setText("0粉丝");
		}
		//点赞数
		if (data.getGoodNumbers() > 0) {
			mHolder.goodNumber.setText(String.valueOf(data.getGoodNumbers()));
		}else {
			mHolder.goodNumber.setText("0");
		}
		//观看数
		if (data.getSeeNumbers() > 0) {
			mHolder.seeNumber.setText(String.valueOf(data.getSeeNumbers()));
		}
		else {
			mHolder.seeNumber.setText("0");
		}
		//评论数
		if (data.getCommentNumbers() > 0) {
			mHolder.commentNumber.setText(String.valueOf(data.getCommentNumbers()));
		}
		else {
			mHolder.commentNumber.setText("0");
		}
		return convertView;
	}

	/**
	 * 缓存类
	 */
	class ViewHolder {
		/**主播头像*/
		ImageView iamge;
		/**当前视频*/
		ImageView imagelive;
		/**主播昵称*/
		TextView name;
		/**主播粉丝数*/
		TextView nameFuns;
		/**直播开始时间*/
		TextView messageTime;
		/**直播标题*/
		TextView title;
		/**点赞数*/
		TextView goodNumber;
		/**观看数*/
		TextView seeNumber;
		/**评论数*/
		TextView commentNumber;
	}
}

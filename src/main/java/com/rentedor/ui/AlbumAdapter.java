/*
 * Fills recycled album rows from AlbumModel: cover loaded by path, name, count with a suffix, and
 * a mark for the chosen album.
 */
package com.rentedor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteMex.lib.bitmap.ImageWorkFactory;
import com.rentedor.R;
import com.rentedor.model.AlbumModel;

import java.util.ArrayList;

/**
 * 相册列表: cover, name, count and a mark on the chosen album.
 */
public class AlbumAdapter extends MBaseAdapter<AlbumModel> {

	public AlbumAdapter(Context context, ArrayList<AlbumModel> models) {
		super(context, models);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
		// reuse them without findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_album, parent, false);
			holder = new ViewHolder();
			holder.ivAlbum = convertView.findViewById(R.id.iv_album_la);
			holder.tvName = convertView.findViewById(R.id.tv_name_la);
			holder.tvCount = convertView.findViewById(R.id.tv_count_la);
			holder.ivIndex = convertView.findViewById(R.id.iv_index_la);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumModel album = models.get(position);
		// The loading picture goes in first so a recycled row never shows the previous album's
		// cover while the new one loads; a failed load shows the failure picture.
		holder.ivAlbum.setImageResource(R.drawable.ic_picture_loading);
		ImageWorkFactory.getFetcher().loadImage(album.getRecent(), holder.ivAlbum, R.drawable.ic_picture_loadfailed);
		holder.tvName.setText(album.getName());
		// A count of 12 shows as "12张".
		holder.tvCount.setText(album.getCount() + "张");
		// GONE rather than INVISIBLE, so unmarked rows leave no space for the mark.
		holder.ivIndex.setVisibility(album.isCheck() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivAlbum;
		TextView tvName;
		TextView tvCount;
		ImageView ivIndex;
	}
}

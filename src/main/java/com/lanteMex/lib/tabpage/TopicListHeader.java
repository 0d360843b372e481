/*
 * Shows header entries as a swipeable row of images, with a page indicator plus a title and type
 * icon that follow the current page. refresh reuses a pool of ImageViews, growing or shrinking it
 * to the number of entries, loads each IListHeaderItem's picture into one and adds it to the swipe
 * view. onPageChanged updates curIndex, title and icon, and onClick opens the detail of the entry
 * at curIndex. The whole header stays hidden until the first non-empty refresh.
 */
package com.lanteMex.lib.tabpage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteMex.lib.R$drawable;
import com.lanteMex.lib.R$id;
import com.lanteMex.lib.R$layout;
import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.bitmap.ImageWorkFactory;
import com.lanteMex.lib.view.PageControl;
import com.lanteMex.lib.view.SwipeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

public class TopicListHeader implements SwipeView.OnPageChangedListener, IListHeader,
		View.OnClickListener {
	private ArrayList<ImageView> images = null;
	private RelativeLayout topic_header;
	private SwipeView svMain;
	private PageControl page;
	private TextView tvTitle;
	private ImageView icon;
	private View headerView;
	private ArrayList<IListHeaderItem> headers;
	/**
	 * -1 until a refresh shows an entry; after that it is the index of the page shown, which is
	 * also used to pick the entry on click.
	 */
	private int curIndex = -1;
	private Activity context;

	public TopicListHeader(Activity context, SwipeView.InterceptListener listener) {
		this.context = context;
		headers = new ArrayList<IListHeaderItem>();
		LayoutInflater inflater = (LayoutInflater) StaticWrapper.APP_CONTEXT
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R$layout.topic_header, null);
		topic_header = (RelativeLayout) headerView
				.findViewById(R$id.topic_header);
		svMain = (SwipeView) headerView.findViewById(R$id.topic_swipe);
		page = (PageControl) headerView.findViewById(R$id.topic_page);
		tvTitle = (TextView) headerView.findViewById(R$id.topic_title);
		icon = (ImageView) headerView.findViewById(R$id.topic_icon);
		svMain.setOnPageChangedListener(this);
		svMain.interceptListener = listener;
		images = new ArrayList<ImageView>();
		topic_header.setVisibility(View.GONE);
	}

	@Override
	public View getView() {
		return headerView;
	}

	@Override
	public void refresh(ArrayList<?> headerInfos) {
		// Null or empty input leaves the header as it was, so the last entries stay visible.
		if (headerInfos == null || headerInfos.size() < 1)
			return;
		topic_header.setVisibility(View.VISIBLE);
		svMain.removeAllViews();
		// Old bitmaps are released before the views are reused for new pictures.
		for (ImageView image : images)
			image.setImageBitmap(null);
		int oldSize = images.size(), newSize = headerInfos.size();
		// Example: with 3 views and 5 entries, 2 new views are created; with 5 views and 3
		// entries, index 3 is removed twice, dropping the last two.
		if (newSize > oldSize) {
			for (int i = 0; i < newSize - oldSize; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				images.add(imageView);
			}
		} else {
			// drop the surplus image views from the end
			for (int i = 0; i < oldSize - newSize; i++) {
				images.remove(newSize);
			}
		}
		headers.clear();
		IListHeaderItem first = null;
		// Only IListHeaderItem entries get a page, each using the image view with the same index
		// as the entry.
		for (int i = 0; i < newSize; i++) {
			Object info = headerInfos.get(i);
			if (info instanceof IListHeaderItem) {
				IListHeaderItem headerItem = (IListHeaderItem) info;
				headers.add(headerItem);
				ImageView imageView = images.get(i);
				ImageWorkFactory.getFetcher().loadImage(headerItem.getPicUrl(), imageView, R$drawable.information_placeholder);
				// Every image shares this header as its click listener; onClick finds the entry
				// through curIndex, not through the clicked view.
				imageView.setOnClickListener(this);
				svMain.addView(imageView);
				if (first == null) {
					first = headerItem;
				}
			}
		}
		svMain.setPageControl(page);
		// The swipe view goes back to the first page, and the title and icon are set from the
		// first accepted entry to match it.
		svMain.smoothScrollToPage(0);
		if (first != null) {
			this.curIndex = 0;
			tvTitle.setText(first.getText());
			// setBackgroundResource(0) removes the icon background when the entry has no type
			// icon.
			icon.setBackgroundResource(first.getTypeResourceId() != R$id.invalidResId ? first
					.getTypeResourceId() : 0);
		}
		// A single entry needs no page indicator.
		if (headerInfos.size() == 1)
			page.setVisibility(View.GONE);
	}

	@Override
	public void onPageChanged(int oldPage, int newPage) {
		this.curIndex = newPage;
		// newPage indexes headers, which holds the entries in the order their pages were added.
		IListHeaderItem headerItem = headers.get(newPage);
		tvTitle.setText(headerItem.getText());
		icon.setBackgroundResource(headerItem.getTypeResourceId() != R$id.invalidResId ? headerItem
				.getTypeResourceId() : 0);
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		headers.get(curIndex).toDetail(context);
	}

	@Override
	public boolean shouldSelect(int oldPage, int newPage) {
		// Every page change is allowed.
		return true;
	}
}

/*
 * Base list adapter over an ArrayList of models, using positions as ids.
 */
package com.rentedor.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of models; update replaces the content with a copy of the given list.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> models;

	public MBaseAdapter(Context context, ArrayList<T> models) {
		this.context = context;
		// The given list is used as is; null becomes a new empty list so getCount is 0.
		this.models = models == null ? new ArrayList<T>() : models;
	}

	public void update(List<T> models) {
		if (models == null) {
			return;
		}
		this.models.clear();
		this.models.addAll(models);
		// The same list object is cleared and refilled, so subclasses keep a valid models
		// reference before the refresh.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when update reorders the content.
		return position;
	}
}

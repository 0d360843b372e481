/*
 * One header entry: type icon resource, title, image URL and an action that opens its detail.
 */
package com.lanteMex.lib.tabpage;

import android.content.Context;

public interface IListHeaderItem {
	int getTypeResourceId();

	String getText();

	String getPicUrl();

	void toDetail(Context act);
}

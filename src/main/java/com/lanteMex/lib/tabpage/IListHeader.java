/*
 * A view placed above a list that is refilled from a list of entries.
 */
package com.lanteMex.lib.tabpage;

import android.view.View;

import java.util.ArrayList;

public interface IListHeader {
	void refresh(ArrayList<?> header);

	View getView();
}

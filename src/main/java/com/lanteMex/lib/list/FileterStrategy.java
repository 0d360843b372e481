/*
 * Contract for matching an item against a character sequence and receiving a changed list.
 */
package com.lanteMex.lib.list;

import java.util.List;

interface  FileterStrategy<T> {
	boolean isMatched(T t,CharSequence charSequence);
	CharSequence getCharSequence(Object object);
	void onDataChanged(List<T> mTempData);
}

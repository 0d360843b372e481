/*
 * Lets a wrapper take over setEmptyView calls while still reaching the list's own empty-view
 * setter.
 */
package com.alvotro.ui.pullrefreshview;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);

}

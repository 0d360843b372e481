/*
 * Filters the fragment's groups as text changes in mSerachView, switching between the full list
 * mListView and mSearchListView. Only afterTextChanged acts, and only while the NJSWrapper session
 * has a user. Empty text brings the full list back; any other text builds a filtered list and
 * shows it through a new highlighting adapter.
 */
package com.alvotro.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.adapter.GroupListAdapter;
import com.alvotro.util.StringUtils;
import com.alvotro.util.Utils;

import java.util.ArrayList;

class GroupListFragment$2 implements TextWatcher {
    final /* synthetic */ GroupListFragment this$0;

    GroupListFragment$2(GroupListFragment this$0) {
        this.this$0 = this$0;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        if (NJSWrapper.getSingleton().getSession().getUser() != null) {
            String filterStr = this.this$0.mSerachView.getText().toString();
            if (StringUtils.isEmpty(filterStr)) {
                // Here 8 is View.GONE and 0 is View.VISIBLE. The full list is shown again only if
                // it is hidden, so repeated empty edits change nothing.
                if (this.this$0.mListView.getVisibility() == 8) {
                    this.this$0.mListView.setVisibility(View.VISIBLE);
                    this.this$0.mSearchListView.setVisibility(8);
                    return;
                }
                return;
            }
            // The result starts as a new empty list, so a fragment with no groups shows an empty
            // search result rather than the previous one.
            this.this$0.mSearchGroupData = new ArrayList();
            if (!(this.this$0.mGroupsData == null || this.this$0.mGroupsData.isEmpty())) {
                this.this$0.mSearchGroupData = Utils.getSearchGroup(this.this$0.mGroupsData, filterStr);
            }
            if (this.this$0.mListView.getVisibility() == 0) {
                this.this$0.mListView.setVisibility(8);
                this.this$0.mSearchListView.setVisibility(View.VISIBLE);
            }
            // Without an attached activity the filtered data is still stored in mSearchGroupData,
            // but no adapter is built or shown.
            if (this.this$0.getActivity() != null) {
                this.this$0.mSearchAdapter = new GroupListAdapter(this.this$0.getActivity(), this.this$0.mSearchGroupData);
                this.this$0.mSearchAdapter.setLightName(filterStr);
                this.this$0.mSearchListView.setAdapter(this.this$0.mSearchAdapter);
            }
        }
    }
}

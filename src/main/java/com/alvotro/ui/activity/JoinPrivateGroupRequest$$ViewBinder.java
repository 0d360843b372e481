/*
 * Binds the JoinPrivateGroupRequest screen's five views to its fields and clears them again. bind
 * finds each view by id with findRequiredView, then castView checks it against the field's type.
 * The quoted field name is used in the error raised when a view is missing or has the wrong type.
 * unbind sets the same five fields back to null.
 */
package com.alvotro.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

public class JoinPrivateGroupRequest$$ViewBinder<T extends JoinPrivateGroupRequest>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // A single view local is reused for each find-then-cast pair, and each result is assigned
        // straight to the activity's package-visible field.
        View view = (View) finder.findRequiredView(source, R.id.sure_joingroup_back_layout, "field 'back'");
        target.back = ((RelativeLayout) finder.castView(view, R.id.sure_joingroup_back_layout, "field 'back'"));
        view = (View) finder.findRequiredView(source, R.id.sure_joingroup_image, "field 'head'");
        target.head = ((ImageView) finder.castView(view, R.id.sure_joingroup_image, "field 'head'"));
        view = (View) finder.findRequiredView(source, R.id.sure_joingroup_group_name, "field 'name'");
        target.name = ((TextView) finder.castView(view, R.id.sure_joingroup_group_name, "field 'name'"));
        view = (View) finder.findRequiredView(source, R.id.sure_joingroup_people_count, "field 'count'");
        target.count = ((TextView) finder.castView(view, R.id.sure_joingroup_people_count, "field 'count'"));
        view = (View) finder.findRequiredView(source, R.id.sure_joingroup_group_sure, "field 'sure'");
        target.sure = ((Button) finder.castView(view, R.id.sure_joingroup_group_sure, "field 'sure'"));
    }

    /**
     * Nulls exactly the fields that bind set and touches nothing else on the target.
     */
    public void unbind(T target) {
        target.back = null;
        target.head = null;
        target.name = null;
        target.count = null;
        target.sure = null;
    }
}

/*
 * Binds UpdateProcessDialog's progress bar and button fields to views found in the given source,
 * through ButterKnife's finder, which fails when a required view is missing. It also sets the
 * button's click to call handleCancel, and unbind clears both fields.
 */
package com.alvotro.vcloud.update;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alvotro.vcloud.R;

public class UpdateProcessDialog$$ViewBinder<T extends com.alvotro.vcloud.update.UpdateProcessDialog> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progressbar_updown, "field 'progressbarUpdown'");
        target.progressbarUpdown = finder.castView(view, R.id.progressbar_updown, "field 'progressbarUpdown'");
        view = finder.findRequiredView(source, R.id.bt_process, "field 'btProcess' and method 'handleCancel'");
        target.btProcess = finder.castView(view, R.id.bt_process, "field 'btProcess'");
        // The debouncing listener drops a repeat click that comes in before the previous one has
        // been handled, so handleCancel is not run twice by one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.handleCancel();
            }
        });
    }

    @Override public void unbind(T target) {
        target.progressbarUpdown = null;
        target.btProcess = null;
    }
}

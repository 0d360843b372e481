/*
 * Connects CaptureActivity to its layout for ButterKnife. bind looks up the viewfinder and preview
 * views by id and stores them in the target's fields, then attaches click listeners to the back,
 * picture and flash controls that call the matching target methods. unbind clears only the two
 * view fields.
 */
package com.alvotro.ui.activity;

import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alvotro.vcloud.R;

import zxing.view.ViewfinderView;

public class CaptureActivity$$ViewBinder<T extends CaptureActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent; the description names the field or method
        // in its message.
        view = finder.findRequiredView(source, R.id.viewfinder_view, "field 'viewfinderView'");
        target.viewfinderView = finder.castView(view, R.id.viewfinder_view, "field 'viewfinderView'");
        view = finder.findRequiredView(source, R.id.preview_view, "field 'previewView'");
        target.previewView = finder.castView(view, R.id.preview_view, "field 'previewView'");
        view = finder.findRequiredView(source, R.id.tv_back, "method 'handleBack'");
        // DebouncingOnClickListener collapses rapid repeated clicks, so handleBack runs once per
        // burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleBack();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_pic, "method 'handlePicChoose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handlePicChoose();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_flash, "method 'handleFlash'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleFlash();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The click listeners stay attached; only the view references are dropped.
        target.viewfinderView = null;
        target.previewView = null;
    }
}

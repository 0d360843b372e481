/*
 * Handler base that holds its owner only through a WeakReference, so pending messages do not keep
 * the owner reachable; subclasses must allow for a cleared reference.
 */
package com.alvotro.vcloud.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class VHandler<T> extends Handler {

    public WeakReference<T> mActivityReference;

    public VHandler(T activity) {
        mActivityReference = new WeakReference<>(activity);
    }
}

/*
 * Shows a short toast from any thread. On the main thread it shows at once; from any other thread
 * it is posted to a Handler on the main looper. A null context or null text is ignored, and the
 * resource-id overload looks up the string before passing it on.
 */
package com.alvotro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息，可在任意线程调用
 */
public class ToastUtil {

    public static void ToastMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void ToastMessage(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }

    private static void show(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        // Compares loopers to decide whether to post, so the Toast is always created and shown on
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

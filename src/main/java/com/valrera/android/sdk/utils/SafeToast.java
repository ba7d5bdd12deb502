/*
 * Shows a toast from any thread by posting itself to the main looper when called off it, and logs
 * instead of throwing if showing fails.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 任意线程都可调用的 Toast，出错时不抛异常。
 */
public class SafeToast {
    public static void show(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same call to the main looper, where the thread check passes and the
            // toast is shown.
            new Handler(Looper.getMainLooper()).post(() -> show(context, msg, duration));
            return;
        }
        try {
            Toast.makeText(context, msg, duration).show();
        } catch (Exception e) {
            // Any exception from making or showing the toast is printed and swallowed, so callers
            // never see it.
            e.printStackTrace();
        }
    }
}

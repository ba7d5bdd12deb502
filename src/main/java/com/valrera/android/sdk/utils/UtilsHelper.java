/*
 * Returns the app's display label from its application info.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;

public class UtilsHelper {
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

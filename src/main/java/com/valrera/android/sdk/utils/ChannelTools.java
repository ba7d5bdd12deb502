/*
 * Reads string values from the application's manifest meta-data, with the channel name as the
 * named case.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valrera.android.xsbusi.XSBusi;

public class ChannelTools {
    private static final String META_CHANNEL = "CHANNEL";

    // 渠道名，manifest 的 meta-data
    public static String getChannel() {
        return getMetaData(META_CHANNEL);
    }

    public static String getMetaData(String key) {
        try {
            // Needs XSBusi.context to be set already, which the application does in onCreate.
            Bundle metaData = XSBusi.context.getPackageManager()
                    .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Returns null both when the app has no meta-data bundle and when the key is absent.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so the not-found case only turns into a
            // null result.
            return null;
        }
    }
}

/*
 * Sends an error text through UnityNative as an XSSDK_ERROR event.
 */
package com.valrera.android.xsbusi.utils;

import com.valrera.android.sdk.utils.UnityNative;

public class XSSDKDebug {
    public static void onError(String error) {
        UnityNative.OnEventString("XSSDK_ERROR", error);
    }
}

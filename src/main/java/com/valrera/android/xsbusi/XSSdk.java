/*
 * Forwards a named event and its JSON payload unchanged to UnityNative.OnEventString.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.sdk.utils.UnityNative;

public class XSSdk {
    public static void onEvent(String event, String json) {
        UnityNative.OnEventString(event, json);
    }
}

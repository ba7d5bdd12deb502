// Stand-in for the GroMore (bytedance msdk) ad SDK, which can't be had here: init and the extra-info map
// (empty until the SDK's own config would fill it; null before initialize).
package com.bytedance.msdk.api.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GMMediationAdSdk {
    private static Map<String, Object> extraInfo;

    public static void initialize(Context context, GMAdConfig config) {
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
    }

    public static Map<String, Object> getGMSDKExtraInfo() {
        return extraInfo;
    }
}

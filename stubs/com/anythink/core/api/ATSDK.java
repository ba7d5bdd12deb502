// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: only records that init ran.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    static boolean inited;

    public static void init(Context context, String appId, String appKey) {
        inited = true;
    }
}

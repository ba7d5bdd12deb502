// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: init has nothing to set up.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }
}

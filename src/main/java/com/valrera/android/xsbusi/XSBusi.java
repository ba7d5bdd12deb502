/*
 * Holds the shared Context that the SDK's toasts, preferences and withdraw screen launch read
 * statically.
 */
package com.valrera.android.xsbusi;

import android.content.Context;

public class XSBusi {
    public static Context context;
}

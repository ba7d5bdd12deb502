/*
 * Static slot holding a weak reference to the main activity, set by MainActivity.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class AdVideoHelper {
    // 主界面，由启动页设置
    public static WeakReference<Activity> mainActivity;
}

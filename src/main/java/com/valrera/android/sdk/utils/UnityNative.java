/*
 * Keeps a per-install device id and two on/off flags, WeChat bound and ad_meet, in DataCenter,
 * stored as strings and 0/1 ints. It also forwards named events to the game through BridgeHelper's
 * "OnEvent" channel.
 */
package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.UUID;

/**
 * 设备标识、微信绑定标记和上报给游戏的事件。
 */
public class UnityNative {
    private static final String KEY_TDID = "tdid";
    private static final String KEY_WX_BIND = "wx_bind";
    private static final String KEY_AD_MEET = "ad_meet";

    // 首次取用时生成，之后不变
    public static synchronized String getTdid() {
        // The stored id is returned when present, so the value stays stable across calls and
        // restarts.
        String tdid = DataCenter.getString(KEY_TDID, null);
        if (tdid == null) {
            // A random UUID has 36 characters; removing its four dashes leaves 32 hex characters.
            tdid = UUID.randomUUID().toString().replace("-", "");
            DataCenter.putString(KEY_TDID, tdid);
        }
        return tdid;
    }

    public static void OnEvent(String event) {
        // Events without data are sent with an empty JSON string.
        OnEventString(event, "");
    }

    public static void OnEventString(String event, String json) {
        BridgeHelper.sendToGame("OnEvent", event, json);
    }

    // 是否已绑定微信
    public static boolean hasRegister() {
        // Only a stored 1 counts as bound; a missing key reads as 0, i.e. not bound.
        return DataCenter.getInt(KEY_WX_BIND, 0) == 1;
    }

    static void setRegister() {
        // Package-private; WxHandler calls it after the server accepts a bind.
        DataCenter.putInt(KEY_WX_BIND, 1);
    }

    public static boolean getAdMeet() {
        return DataCenter.getInt(KEY_AD_MEET, 0) == 1;
    }

    public static void setAdMeet(boolean meet) {
        // Stored as 1 or 0 so getAdMeet can compare against 1.
        DataCenter.putInt(KEY_AD_MEET, meet ? 1 : 0);
    }
}

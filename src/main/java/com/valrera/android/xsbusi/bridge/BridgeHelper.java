package com.valrera.android.xsbusi.bridge;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

/**
 * SDK 到游戏的通道：每条消息经 UnityPlayer 发给游戏里的 GAME_OBJECT。
 */
public class BridgeHelper {
    public static final String GAME_OBJECT = "XSBusiSdk";
    /**
     * One shared instance; the class holds no state.
     */
    private static final BridgeHelper bridge = new BridgeHelper();

    public static BridgeHelper getBridge() {
        return bridge;
    }

    /**
     * Events such as "refresh_account" reach the game in the event field.
     */
    public void XSSdkCallback(String event, String json) {
        sendToGame("XSSdkCallback", event, json);
    }

    /**
     * The game's method gets {"event": event, "data": data}, data left as the string it was given.
     */
    public static void sendToGame(String method, String event, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("data", data);
        // UnitySendMessage carries one string argument, so the event and its data travel together
        // in a single JSON object.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message.toString());
    }
}

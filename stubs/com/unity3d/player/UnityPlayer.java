// Stand-in for Unity's UnityPlayer: instead of reaching a game object, each message is printed
// and kept in `messages`, so that a run or a test can read what the SDK told the game.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        messages.add(line);
        System.out.println("[Unity] " + line);
    }
}

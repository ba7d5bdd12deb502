package com.valrera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.server.GameServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on a fresh app (Robolectric) against the game server stand-in, and puts back
 * the SDK's process-wide state that Robolectric keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // Tests edit the server's state, so it is started again after every test as well.
        GameServer.start(GameServer.PORT);
    }

    @After
    public void resetProcess() throws Exception {
        GameServer.start(GameServer.PORT);
        UnityPlayer.messages.clear();
        ((Map<?, ?>) field(ServiceManager.class, "services").get(null)).clear();
        field(MediationManger.class, "MEDIA_SUPPORT").set(null, -1);
        field(XSAdSdk.class, "lastAdTime").set(null, -30000L);
        // Both set to true so each test's first withdraw read goes to the server.
        WithdrawServiceV5.isExpired = true;
        WithdrawServiceV6.isExpired = true;
        AdVideoHelper.mainActivity = null;
    }

    protected static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds (requests answer on their own threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Requests answer on other threads but post to the main looper. Each round runs what was
        // posted, then checks, for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check, so a condition met in the final round still passes; the message names
        // what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets the ads' own time (splash, video length) pass on the main looper. */
    public static void idleFor(int seconds) {
        // This advances Robolectric's clock for the main looper, so timed ad steps run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the app's start: init and red packet configs and the balance loaded. */
    public static void awaitStart() {
        waitFor("the SDK's start", () -> ServiceManager.getService(InitConfigService.class).getMediation() != -1
                && ServiceManager.getService(RedPacketServiceV3.class).isConfigReady()
                && gameData("refresh_account") != null);
    }

    /** The data of the last message with that event that reached the game, or null. */
    public static String gameData(String event) {
        // Searches newest first. The JSON starts after the first space; with no space, indexOf
        // gives -1 and the whole message is parsed.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            String message = UnityPlayer.messages.get(i);
            JsonObject json = JsonParser.parseString(message.substring(message.indexOf(' ') + 1)).getAsJsonObject();
            if (event.equals(json.get("event").getAsString())) {
                // The data is JSON text in a string, which gameJson parses a second time.
                return json.get("data").getAsString();
            }
        }
        return null;
    }

    public static JsonObject gameJson(String event) {
        // Waiting first makes a missing event fail with its name instead of a null error.
        waitFor(event, () -> gameData(event) != null);
        return JsonParser.parseString(gameData(event)).getAsJsonObject();
    }
}

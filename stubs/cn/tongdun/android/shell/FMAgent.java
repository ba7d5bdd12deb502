// Stand-in for Tongdun's device-fingerprint SDK, which can't be had here. onEvent gives a black
// box built from the device and the time once init ran, and an empty string before.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    private static volatile String env;

    public static void init(Context context, String environment) {
        env = environment;
    }

    public static String onEvent(Context context) {
        if (env == null) {
            return "";
        }
        String device = env + "|" + context.getPackageName() + "|" + Build.MANUFACTURER + "|" + Build.MODEL
                + "|" + System.currentTimeMillis();
        return Base64.encodeToString(device.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

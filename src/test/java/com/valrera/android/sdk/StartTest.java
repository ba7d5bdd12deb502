/*
 * Checks that the app's start sets up the SDK and loads the balance. It then checks that the main
 * activity shows the splash above the game view and removes the splash once its time has passed.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.valrera.android.GameTestBase;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTestBase {

    @Test
    public void startsSdkShowsSplashOverGameAndPreloads() {
        awaitStart();
        assertSame(ValreRaApplication.mApplication, XSBusi.context);
        assertNotNull(GMMediationAdSdk.getGMSDKExtraInfo());
        // The starting balance comes from the test server, formatted with two decimals.
        assertEquals("5.00", XSBusiSdk.getUserAmount());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the main activity registers it with AdVideoHelper.
        assertSame(main, AdVideoHelper.mainActivity.get());
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals("game view and splash container", 2, content.getChildCount());
        waitFor("splash shown", () -> gameData("ATSPLASH_SHOW") != null);
        // Four seconds of looper time let the splash end, leaving the game view alone.
        idleFor(4);
        assertEquals("splash gone", 1, content.getChildCount());
    }
}

/*
 * Tests for BaseService: how postRequest sorts a reply between the handler's success, fail and
 * server-error callbacks, and how checkConfigUpdate retries a config fetch. Rec writes each
 * callback as a short string into a shared list, and post waits for an entry and then removes it,
 * so each call reads only its own answer. Probe picks the action of each request from a counter,
 * which lets a test set how many attempts fail. serverAt changes the server URL in the shadowed
 * manifest metadata, so requests made afterwards in the same test go to DEAD.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.valrera.android.GameTestBase;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.RedPacketGetResult;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseServiceTest extends GameTestBase {

    /** Points every later request at the given base URL (the manifest setting). */
    static void serverAt(String url) {
        // Edits the package info held by Robolectric's package manager shadow, so code that reads
        // the metadata afterwards sees the new URL; requests already sent are not affected.
        shadowOf(XSBusi.context.getPackageManager()).getInternalMutablePackageInfo(XSBusi.context.getPackageName())
                .applicationInfo.metaData.putString("XSBUSI_SERVER_URL", url);
    }

    /**
     * Loopback port 1, used as a server address that requests fail to reach.
     */
    static final String DEAD = "http://127.0.0.1:1/";

    /**
     * Blocks until the handler has written to got, using the action as the label for waitFor, then
     * takes the oldest entry.
     */
    private static <R> String post(String action, BaseService.RequestHandler<R> h, List<String> got) {
        BaseService.postRequest(action, new HashMap<>(), h);
        waitFor(action, () -> !got.isEmpty());
        return got.remove(0);
    }

    /**
     * onPostRequestSuccess casts the result to BaseRespBean, so the type passed in must be that
     * class or a subclass of it.
     */
    private static class Rec<R> extends BaseService.RequestHandler<R> {
        final List<String> got;

        Rec(List<String> got, java.lang.reflect.Type t) {
            super(t);
            this.got = got;
        }

        public void onPostRequestSuccess(String a, R r, String m) {
            got.add("ok " + ((BaseRespBean) r).code);
        }

        public void onPostRequestFail(String a, int s, String m) {
            got.add("fail " + s);
        }

        public void onPostRequestServerError(String a, String c, String m) {
            got.add("error " + c + " " + m);
        }
    }

    @Test
    public void postRequestSortsReplies() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        assertEquals("ok 0", post("user/account", new Rec<>(got, RedPacketGetResult.class), got));
        assertEquals("error 404 unknown action nope", post("nope", new Rec<>(got, BaseRespBean.class), got));
        // records are a list: a reply that doesn't fit the handler's type is a failure
        assertEquals("fail -1", post("xigua/withdraw/record", new Rec<>(got, RedPacketGetResult.class), got));
        // From here on the server cannot be reached, and the request ends in onPostRequestFail
        // with -1, the same status as the type mismatch above.
        serverAt(DEAD);
        assertEquals("fail -1", post("user/account", new Rec<>(got, BaseRespBean.class), got));
    }

    static class Probe extends BaseService<InitConfigService.InitConfig> {
        /**
         * Volatile so that waitFor's polling sees writes made by whatever thread runs the update's
         * callbacks.
         */
        volatile int fails, asked;
        volatile boolean blocked, over, done;

        protected String getRequestAction() {
            // Counts every request: the first fails requests use the unknown action and the rest
            // the init action, so with fails 4, requests 1 to 4 fail and request 5 succeeds.
            return ++asked <= fails ? "nope" : "base/sdk/init";
        }

        protected boolean isUpdateBlocked() {
            return blocked;
        }

        protected void onUpdateConfigFailOver() {
            over = true;
        }

        protected void onUpdateConfigSuccess() {
            done = true;
        }
    }

    @Test
    public void configUpdateRetriesThenGivesUpUnlessBlockedAndIsKept() {
        Probe p = new Probe();
        // Nine planned failures: the update stops after three attempts, calls
        // onUpdateConfigFailOver and leaves config null.
        p.fails = 9;
        p.checkConfigUpdate();
        waitFor("fail over", () -> p.over);
        assertEquals(3, p.asked);
        assertNull(p.config);
        Probe b = new Probe();
        b.fails = 4;
        // While isUpdateBlocked returns true the retries go past three, so four failures are
        // followed by a fifth attempt that succeeds, with no fail-over.
        b.blocked = true;
        b.checkConfigUpdate();
        waitFor("config", () -> b.done);
        assertEquals(5, b.asked);
        assertFalse(b.over);
        // A new Probe already has a config with mediation 0, so the config fetched above is loaded
        // again by the next instance.
        assertEquals("kept for the next start", 0, new Probe().config.data.mediation);
    }
}

/*
 * Tests FacebookInterface against a local HTTP server that plays the Graph API, and against the
 * SDK's login and dialog activities, which the test answers through the GameCenter activity's
 * shadow. setUp points the "facebook.graph.url" property at the server, registers Lua handles 1 to
 * 5 and logs out, so each test starts without a session and with empty call lists. The results
 * handed to Lua are read from Cocos2dxLuaJavaBridge.CALLS and the requests the server received
 * from seen. Graph requests finish off the main thread, so await polls either list while pumping
 * the looper.
 */
package com.selratra.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selratra.gamecenter.GameCenter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private static final String LOGIN = "com.facebook.sdk.LOGIN";
    private static final String GAME_REQUEST = "com.facebook.sdk.GAME_REQUEST";
    private static final String SHARE = "com.facebook.sdk.SHARE";
    /**
     * The bridge's static list is shared by every test, so setUp clears it after its own setup
     * steps.
     */
    private static final List<String> CALLS = Cocos2dxLuaJavaBridge.CALLS;

    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because the test thread changes it (to 500 in failuresHandLuaErrorOrCancel) while
     * the server thread reads it for each response.
     */
    private volatile int status = 200;
    private HttpServer server;
    private GameCenter game;

    /** A local Graph server that answers with the path it was asked for. */
    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                // Only the path is echoed, without the query; for example, GET
                // /me/apprequests?access_token=tok4 answers {"path":"/me/apprequests"}.
                byte[] body = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // The port changes with each run, so the property is set for every test and cleared in
        // tearDown.
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort());

        game = Robolectric.buildActivity(GameCenter.class, new Intent()).setup().get();
        // These handle numbers are the ones the assertions expect: 1 login, 2 invites, 3
        // unauthorized friends, 4 share and 5 request ids.
        FacebookInterface.setLoginCallback(1);
        FacebookInterface.setSendInvitesCallback(2);
        FacebookInterface.setGetUnauthorizedFriendsCallback(3);
        FacebookInterface.setShareFeedCallback(4);
        FacebookInterface.setGetRequestIdCallback(5);
        // Ends any session a previous test's login left open, so each test begins logged out.
        FacebookInterface.logout();
        idle();
        CALLS.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("facebook.graph.url");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void await(List<String> list, int size) throws InterruptedException {
        // Polls for up to 300 rounds of 10 ms sleep plus 200 ms of looper time, then returns
        // quietly; a list that never grows fails in the caller's assertion.
        for (int i = 0; i < 300 && list.size() < size; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Answers the activity the app started last, which must have the given action. */
    private Intent answer(String action, int resultCode, Intent result) {
        // getNextStartedActivity takes the entry off the queue, so a later null check sees only
        // activities started after this one.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(action, started.getAction());
        shadowOf(game).receiveResult(started, resultCode, result);
        idle();
        return started;
    }

    private void logIn(String token) {
        FacebookInterface.login();
        idle();
        answer(LOGIN, Activity.RESULT_OK, new Intent().putExtra("access_token", token));
    }

    @Test
    public void loginHandsLuaTheTokenAndLogoutEndsTheSession() {
        logIn("tok1");
        assertEquals("[call 1 tok1]", CALLS.toString());
        FacebookInterface.logout();
        idle();
        // After logout, login has to start the LOGIN activity again rather than answer from a
        // session.
        FacebookInterface.login();
        idle();
        assertEquals(LOGIN, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void failedLoginsHandNothingAndAnOpenSessionAnswersAtOnce() {
        FacebookInterface.login();
        idle();
        // A cancel, an "error" extra and an empty result are each expected to hand Lua nothing.
        answer(LOGIN, Activity.RESULT_CANCELED, null);
        FacebookInterface.login();
        idle();
        answer(LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        FacebookInterface.login();
        idle();
        answer(LOGIN, Activity.RESULT_OK, new Intent());
        assertEquals("[]", CALLS.toString());

        logIn("tok2");
        // With a session open, login is expected to start no activity and hand the token straight
        // to handle 1 again.
        FacebookInterface.login();
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[call 1 tok2, call 1 tok2]", CALLS.toString());
    }

    @Test
    public void requestsHandLuaWhatTheGraphServerAndTheDialogsAnswer() throws Exception {
        logIn("tok3");
        CALLS.clear();
        // "20" becomes the limit query parameter; awaiting after each call keeps the order of
        // entries in CALLS fixed.
        FacebookInterface.getUnauthorizedFriends("20");
        await(CALLS, 1);
        FacebookInterface.getRequestId();
        await(CALLS, 2);
        // Deleting gives Lua no callback, so the test waits on the server's list for the DELETE
        // instead.
        FacebookInterface.deleteRequestId("77_9");
        await(seen, 3);
        assertEquals("[GET /me/invitable_friends?limit=20&access_token=tok3, GET /me/apprequests?access_token=tok3,"
                + " DELETE /77_9?access_token=tok3]", seen.toString());

        FacebookInterface.sendInvites("gift", "11,12", "Join", "Play with me");
        idle();
        // The result's request id and recipients are expected to reach handle 2 as
        // {"request":"r1","to":["11","12"]}.
        Intent invite = answer(GAME_REQUEST, Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("11", "12"))));
        assertEquals("gift 11,12 Join Play with me", invite.getStringExtra("data") + " " + invite.getStringExtra("to")
                + " " + invite.getStringExtra("title") + " " + invite.getStringExtra("message"));
        // The JSON fields link and name are expected as extras on the share dialog's intent, and
        // its post_id p1 is expected to reach handle 4.
        FacebookInterface.shareFeed("{\"link\":\"https://example.org/table\",\"name\":\"Big win\"}");
        idle();
        Intent share = answer(SHARE, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals("https://example.org/table Big win", share.getStringExtra("link") + " " + share.getStringExtra("name"));
        assertEquals("[call 3 {\"path\":\"/me/invitable_friends\"}, call 5 {\"path\":\"/me/apprequests\"},"
                + " call 2 {\"request\":\"r1\",\"to\":[\"11\",\"12\"]}, call 4 p1]", CALLS.toString());
    }

    @Test
    public void requestsBeforeLoginGoOnOnceTheLoginAnswers() throws Exception {
        FacebookInterface.getRequestId();
        idle();
        // Cancelling the login drops the pending request, so only the second attempt reaches the
        // server, with tok4.
        answer(LOGIN, Activity.RESULT_CANCELED, null);
        FacebookInterface.getRequestId();
        idle();
        answer(LOGIN, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok4"));
        await(CALLS, 1);
        assertEquals("[GET /me/apprequests?access_token=tok4]", seen.toString());

        FacebookInterface.logout();
        idle();
        FacebookInterface.sendInvites("d", "13", "t", "m");
        idle();
        // After logout, sendInvites first starts a login and, once that answers, starts the game
        // request dialog.
        answer(LOGIN, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok5"));
        answer(GAME_REQUEST, Activity.RESULT_OK, new Intent().putExtra("request", "r2")
                .putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("13"))));
        assertEquals("[call 5 {\"path\":\"/me/apprequests\"}, call 2 {\"request\":\"r2\",\"to\":[\"13\"]}]", CALLS.toString());
    }

    @Test
    public void failuresHandLuaErrorOrCancel() throws Exception {
        logIn("tok6");
        CALLS.clear();
        // Every Graph response is now 500, which is expected to give "call 3 error".
        status = 500;
        FacebookInterface.getUnauthorizedFriends("1");
        await(CALLS, 1);
        FacebookInterface.sendInvites("d", "14", "t", "m");
        idle();
        answer(GAME_REQUEST, Activity.RESULT_CANCELED, null);
        FacebookInterface.shareFeed("{}");
        idle();
        answer(SHARE, Activity.RESULT_OK, new Intent().putExtra("error", "boom"));
        // Text that is not JSON is expected to fail at once, with an error and no dialog started.
        FacebookInterface.shareFeed("not json");
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[call 3 error, call 2 cancel, call 4 error, call 4 error]", CALLS.toString());
    }

    @Test
    public void messengerShareGetsTheMessageAndThePurchaseIsLogged() {
        // Expected to need no session: setUp logged out, and the first activity started is the
        // message dialog, not LOGIN.
        FacebookInterface.sendMessengerMsg("come play");
        idle();
        Intent message = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.sdk.MESSAGE", message.getAction());
        assertEquals("come play", message.getStringExtra("message"));

        // Quantity 3, content type, order id, currency and amount 99 are expected in the last
        // AppEventsLogger log line, as "fb_mobile_purchase 99.0" followed by the fb_ parameters.
        FacebookInterface.logPurchasedEvent(3, "chips", "pay-1", "THB", 99);
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        String event = logs.get(logs.size() - 1).msg;
        for (String part : new String[]{"fb_mobile_purchase 99.0", "fb_num_items=3", "fb_content_type=chips",
                "fb_order_id=pay-1", "fb_currency=THB"}) {
            assertTrue(event, event.contains(part));
        }
    }
}

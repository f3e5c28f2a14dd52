/*
 * Checks the network layer under Robolectric, with the AppTestSupport rule supplying the app's
 * stored strings through app() and a local API through support.server. The tests store login
 * fields, drive HttpClient, HttpRequest or the EventBus singleton, and wait for callbacks that may
 * run on other threads to fill a field or array. They then compare the answer with what the server
 * records: its users, tokens and per-path request counts. The event test shares the one EventBus
 * between a posting thread and the test thread.
 */
package com.fenlavia.qmykl;

import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.newnetframwork.HttpMethod;
import com.fenlavia.qmykl.newnetframwork.HttpRequest;
import com.fenlavia.qmykl.newnetframwork.callback.LifecycleCallback;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The network layer: its silent re-login, its requests' lifecycle, and events posted from its threads. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @Test
    public void aRequestAnsweredMinusOneLogsInAgainAndIsRepeated() {
        // With openId_2 and unionId_2 stored, the client can log in again on its own; the "stale"
        // token is not the user's, and the counts asserted at the end show the first share request
        // led to one visitor login and a repeat.
        app().putString("openId_2", "o-3");
        app().putString("unionId_2", "u-3");
        app().putString("UserId", "10001");
        app().putString("kldd_token", "stale");
        // A one-element array lets the anonymous callback store its answer, which a captured local
        // could not take; null means no answer yet, and that is what waitFor polls on.
        String[] reply = new String[1];
        HttpClient.getInstance(app()).get(3, "https://api.example/game/api/v1/public/share/url/short",
                new HashMap<>(), new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String data) {
                        reply[0] = data;
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        reply[0] = "fail " + errorCode;
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        reply[0] = "net " + errorMsg;
                    }
                });
        waitFor("the repeated request's reply", () -> reply[0] != null);

        // The expected value is the server's base URL plus "/s/" plus the invite code of user u-3,
        // so only the repeated request, sent as u-3, can produce it.
        String inviteCode = support.server.user("u-3").ivtCode;
        assertEquals(support.server.baseUrl() + "/s/" + inviteCode, JsonUtil.getString(reply[0], "url"));
        // The stored token must now be the one the server issued to u-3, so the re-login's token
        // replaced "stale".
        assertEquals(support.server.user("u-3").token, app().getString("kldd_token"));
        // Two share requests are the refused first one plus its repeat, and one login shows the
        // re-login ran once rather than per attempt.
        assertEquals(2, support.server.requestCount("share/url/short"));
        assertEquals(1, support.server.requestCount("users/login/visitor"));
    }

    /** Keeps the one answer a request gets, as text. */
    private static class Reply implements NetCallbacks.Callback {
        String text;

        @Override
        public void onSuccess(String data) {
            text = data;
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            text = "fail " + errorCode + " " + errorMsg;
        }

        @Override
        public void onNetError(String errorMsg) {
            text = "net " + errorMsg;
        }
    }

    @Test
    public void aReLoginThatFailsAnswersTheCallersGetAndPost() {
        app().putString("openId_2", "o-4");
        app().putString("unionId_2", "u-4");
        app().putString("UserId", "10001");
        app().putString("kldd_token", "stale");
        String url = "https://api.example/game/api/v1/public/share/url/short";
        Reply get = new Reply(), post = new Reply();
        // failNextLogin covers one login, so it is armed again before the post; without that, the
        // post's re-login would succeed and its answer would differ.
        support.server.failNextLogin(5, "登录失败");
        HttpClient.getInstance(app()).get(3, url, new HashMap<>(), get);
        waitFor("the get's answer", () -> get.text != null);
        support.server.failNextLogin(5, "登录失败");
        HttpClient.getInstance(app()).post(3, url, new HashMap<>(), post);
        waitFor("the post's answer", () -> post.text != null);
        // Both requests get onFail with the failed login's own code and message rather than the
        // request's result.
        assertEquals("fail 5 登录失败", get.text);
        assertEquals("fail 5 登录失败", post.text);
    }

    @Test
    public void aRequestThatIsNotSentStillFinishes() {
        // One-element arrays serve as counters the anonymous lifecycle can increment.
        int[] started = new int[1], finished = new int[1];
        LifecycleCallback lifecycle = new LifecycleCallback() {
            @Override
            public void onStart() {
                started[0]++;
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        // Only the parameter map, URL and lifecycle are given; the other eight arguments are null.
        HttpRequest upload = new HttpRequest(new HashMap<>(), "https://api.example/upload", lifecycle,
                null, null, null, null, null, null, null, null);
        upload.execute(HttpMethod.UPLOAD);     // no files
        upload.execute(HttpMethod.PUT);        // a method that is not sent
        // Each execute must call onStart and onFinish once even when nothing goes out, so two
        // calls give 2 and 2.
        assertEquals(2, started[0]);
        assertEquals(2, finished[0]);
    }

    public static class RaceListener {
        @EventSubscribe(tags = "net_race")
        public void onRace() {
        }
    }

    @Test
    public void anEventPostedFromAnotherThreadWhileSubscribersComeAndGoReachesThemWhole() throws Exception {
        // One listener stays registered throughout, so every post has a subscriber to reach.
        EventBus.getInstance().register(new RaceListener());
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // An exception thrown on this thread would not fail the test, so it is kept in failure and
        // checked after the thread ends.
        Thread poster = new Thread(() -> {
            try {
                for (int i = 0; i < 100_000; i++) EventBus.getInstance().post("net_race");
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        poster.start();
        // The test thread keeps adding and removing a subscriber for as long as the poster runs,
        // so the 100,000 posts meet a subscriber set that changes under them.
        while (poster.isAlive()) {
            RaceListener listener = new RaceListener();
            EventBus.getInstance().register(listener);
            EventBus.getInstance().unregister(listener);
        }
        // Null means none of the posts threw.
        assertNull(failure.get());
    }
}

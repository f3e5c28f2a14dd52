package com.fenlavia.qmykl;

import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The network layer's silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @Test
    public void aRequestAnsweredMinusOneLogsInAgainAndIsRepeated() {
        app().putString("openId_2", "o-3");
        app().putString("unionId_2", "u-3");
        app().putString("UserId", "10001");
        app().putString("kldd_token", "stale");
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

        String inviteCode = support.server.user("u-3").ivtCode;
        assertEquals(support.server.baseUrl() + "/s/" + inviteCode, JsonUtil.getString(reply[0], "url"));
        assertEquals(support.server.user("u-3").token, app().getString2("kldd_token"));
        assertEquals(2, support.server.requestCount("share/url/short"));
        assertEquals(1, support.server.requestCount("users/login/visitor"));
    }
}

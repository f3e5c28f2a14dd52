/*
 * Tests for the game bridge. After opening MainActivity for a logged-in user, each test calls
 * JavaAndJS.callByJsType as the game would, then checks what the app sent back by reading
 * ShadowLog entries under the cocos tag, where each message is one script. runFor advances the
 * main looper's clock so that resend timers, ad playback and the screenshot task can run. The
 * screenshot test also hands a proxy GL to the game view's GLWrapper so that pixel reads have
 * known content.
 */
package com.fenlavia.qmykl;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.ui.activity.WithdrawalActivity;

import org.cocos2dx.javascript.KingEra.JavaAndJS;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game tab: the home tab, the JavaScript bridge to the game and WeChat share. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /**
     * Set by openMain, which every test calls before anything else.
     */
    private MainActivity main;

    private void openMain() {
        support.logIn("u-9", "小龙");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The scripts the app has sent to the game so far. */
    private static List<String> sentToGame() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos")) out.add(item.msg);
        return out;
    }

    /** A GL whose every pixel reads opaque orange (RGBA bytes ff 80 00 ff). */
    private static GL10 orangeGl() {
        // Every GL10 call on the proxy does nothing and returns null except glReadPixels. Its
        // seventh argument is the pixel buffer, and every remaining slot is filled with the orange
        // value.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glReadPixels")) {
                IntBuffer pixels = (IntBuffer) args[6];
                while (pixels.hasRemaining()) pixels.put(0xff0080ff);
            }
            return null;
        });
    }

    private static void runFor(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts the scripts that contain part anywhere, for example every wx_login resend.
     */
    private static int count(List<String> scripts, String part) {
        int n = 0;
        for (String s : scripts) if (s.contains(part)) n++;
        return n;
    }

    @Test
    public void theHomeTabSendsTheUserToTheGameUntilTheGameHasLoggedIn() {
        openMain();
        // The first update_msg from the game makes the app send wx_login with the user's openid
        // and server id.
        JavaAndJS.callByJsType("update_msg", "{\"audio_switch\":\"true\"}");
        List<String> sent = sentToGame();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"type\":\"wx_login\""));
        assertTrue(sent.get(0), sent.get(0).contains("\"openid\":\"o-u-9\""));
        assertTrue(sent.get(0), sent.get(0).contains("\"userId\":\"" + support.server.user("u-9").id + "\""));
        // Seven seconds later wx_login has been sent again, since the game has not yet reported
        // its login.
        runFor(7000);
        assertEquals(2, count(sentToGame(), "wx_login"));

        // After game_login_succ, 30 more seconds bring no further wx_login.
        JavaAndJS.callByJsType("game_login_succ", "{}");
        runFor(30000);
        assertEquals(2, count(sentToGame(), "wx_login"));
    }

    @Test
    public void aVideoAdPlaysAndRepliesWithItsSourceAndCountsTheAd() {
        openMain();
        JavaAndJS.callByJsType("video_ad", "{\"adtype\":1}");
        // The ad count rising above 0 marks the video as closed. The extra second then lets the
        // reply reach the game.
        waitFor("the video to close", () -> app().getUserInfo().getAdCount() > 0);
        runFor(1000);
        assertEquals(Collections.singletonList(
                "window[\"cc.native\"].nativeCallBack({\"msg\":\"{}\",\"type\":\"video_ad\",\"status\":1,\"adSource\":1})"),
                sentToGame());
        assertEquals(1, app().getUserInfo().getAdCount());
    }

    @Test
    public void aSecondVideoAdInsideTheClickIntervalIsIgnored() {
        openMain();
        JavaAndJS.callByJsType("video_ad", "{}");
        // The second request, 500 ms later, falls inside the click interval: only one reply is
        // sent and only one ad is counted.
        runFor(500);
        JavaAndJS.callByJsType("video_ad", "{}");
        waitFor("the video to close", () -> app().getUserInfo().getAdCount() > 0);
        runFor(2000);
        assertEquals(1, count(sentToGame(), "video_ad"));
        assertEquals(1, app().getUserInfo().getAdCount());
    }

    @Test
    public void updateMsgStoresTheValuesItCarries() {
        openMain();
        JavaAndJS.callByJsType("update_msg", "{\"balance\":1.5,\"outCash\":0.3,\"calcPower\":120,\"treasureNum\":4,"
                + "\"klbc\":50,\"lv\":3,\"bdProfit\":0.25,\"sn\":\"sn-from-game\"}");
        // dragon coins and level only ever rise
        JavaAndJS.callByJsType("update_msg", "{\"klbc\":20,\"lv\":2}");
        User user = app().getUserInfo();
        assertEquals(1.5, user.getBalance(), 1e-9);
        assertEquals(0.3, user.getOutCash(), 1e-9);
        assertEquals(120, user.getCalcPower());
        assertEquals(4, user.getTreasureNum());
        assertEquals(50, user.getKlbc(), 1e-9);
        // lv stays at 3 and klbc at 50 although the second message sent lower values.
        assertEquals(3, user.getLevel());
        // bdProfit is stored under the bg_profit key.
        assertEquals(0.25f, app().getFloat("bg_profit"), 1e-6);
        assertEquals("sn-from-game", app().getString("global_sn"));
    }

    @Test
    public void dragonProfitAndTreasureOpenTheirScreens() {
        openMain();
        // Each call queues one intent, and reading them in order ties each screen to its message.
        JavaAndJS.callByJsType("dinosaur_profit", "{}");
        assertEquals(FHLIntroduceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        JavaAndJS.callByJsType("dinosaur_treasure", "{}");
        assertEquals(DailyGetGiftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cashOutOpensTheWithdrawalScreenWithTheGamesBalance() {
        openMain();
        JavaAndJS.callByJsType("wx_cashout", "{\"balance\":2.5}");
        assertEquals(WithdrawalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The balance from the message is stored on the cached user as well as opening the screen.
        assertEquals(2.5, app().getUserInfo().getBalance(), 1e-9);
    }

    @Test
    public void aScreenshotOfTheGameIsSavedAndSharedToMoments() {
        openMain();
        // the game's GL thread hands out its GL when it makes its context
        ViewGroup gameBox = main.findViewById(R.id.rl_x5web);
        // Reflection reads the private mGLWrapper of the game view, the first child of rl_x5web.
        // Calling wrap with the proxy makes later pixel reads return orange.
        GLSurfaceView.GLWrapper wrapper = ReflectionHelpers.getField(gameBox.getChildAt(0), "mGLWrapper");
        wrapper.wrap(orangeGl());
        JavaAndJS.callByJsType("dinosaur_screenshot", "{}");
        // One second lets the capture run, be saved as a PNG in external storage, and be answered
        // with status 1.
        runFor(1000);
        assertEquals(Collections.singletonList(
                "window[\"cc.native\"].nativeCallBack({\"msg\":\"{}\",\"type\":\"dinosaur_screenshot\",\"status\":1})"),
                sentToGame());
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
    }
}

/*
 * Tests the splash screen's start-up. Each test sets up the stored strings, the server's config or
 * answers, or the network state, then builds ActSplash and waits for the screen it starts next.
 * Assertions check the next screen's class together with what the server saw, by request counts,
 * and what got stored, such as the sn, token and user id.
 */
package com.fenlavia.qmykl;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.fenlavia.qmykl.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's start-up: config, version sn, login and the route to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    private ActSplash startSplash() {
        // setup() takes the activity through create, start and resume, which begins the start-up.
        return Robolectric.buildActivity(ActSplash.class).setup().get();
    }

    @Test
    public void firstStartRoutesToLogin() {
        Intent next = waitForStarted(startSplash());
        assertEquals(ActLogin.class.getName(), next.getComponent().getClassName());
        // With no stored ids the splash goes to login without a visitor login, yet it still stores
        // the server's current sn as global_sn.
        assertEquals(support.server.currentSn(), app().getString("global_sn"));
        assertEquals(0, support.server.requestCount("users/login/visitor"));
    }

    @Test
    public void anIdentifierSdkThatFailsWithoutAnsweringStillLetsStartUpGoOn() {
        // initError is static, so the finally block sets it back to 0 for the other tests.
        MdidSdkHelper.initError = 1008615;  // the SDK's helper could not reach the SDK
        try {
            Intent next = waitForStarted(startSplash());
            assertEquals(ActLogin.class.getName(), next.getComponent().getClassName());
        } finally {
            MdidSdkHelper.initError = 0;
        }
    }

    @Test
    public void storedLoginLogsInAndReachesMain() {
        // Stored ids trigger a login; the stored nickname is kept as the user info's nickname
        // after it.
        app().putString("openId_2", "o-1");
        app().putString("unionId_2", "u-1");
        app().putString("nick", "小明");
        Intent next = waitForStarted(startSplash());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ApiStubServer.User user = support.server.user("u-1");
        assertEquals(user.token, app().getString("kldd_token"));
        assertEquals(user.id, app().getString("UserId"));
        assertEquals("小明", app().getUserInfo().getNickname());
    }

    @Test
    public void forcedUpdateInConfigOpensUpdateScreen() {
        // Forced config with code 99 sends the splash to ActUpdate before any version/new request.
        support.server.setConfig("force", "true");
        support.server.setConfig("code", "99");
        Intent next = waitForStarted(startSplash());
        assertEquals(ActUpdate.class.getName(), next.getComponent().getClassName());
        assertEquals(0, support.server.requestCount("version/new"));
    }

    @Test
    public void offlineStartShowsDialogAndTheNextTouchRetries() {
        // Offline, the dialog appears before any config request, as the zero count of
        // app_version.json shows.
        AppTestSupport.setOnline(false);
        ActSplash splash = startSplash();
        waitFor("the offline dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("非常抱歉！检测到当前设备已失去网络连接，请检查并连接网络后在打开本应用。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, support.server.requestCount("app_version.json"));

        // The dialog must be closed and the network back before the touch, since the ACTION_DOWN
        // at (10, 10) on the splash is what starts start-up again.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        AppTestSupport.setOnline(true);
        long now = SystemClock.uptimeMillis();
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent next = waitForStarted(splash);
        assertEquals(ActLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedLoginKeepsTheSplash() {
        app().putString("openId_2", "o-1");
        app().putString("unionId_2", "u-1");
        // The failed login's message is shown as a toast, and the splash neither starts a screen
        // nor finishes.
        support.server.failNextLogin(0, "账号异常");
        ActSplash splash = startSplash();
        waitFor("the failure toast", () -> "账号异常".equals(latestToast()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}

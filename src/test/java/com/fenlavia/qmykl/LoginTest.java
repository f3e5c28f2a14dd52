/*
 * Tests WeChat sign-in on ActLogin against the rule's API server. openLogin installs a WeChat
 * package and sets a UMShareAPI profile whose openid is derived from the unionid, then builds the
 * activity; forgetProfile clears the profile after each test. Each test ticks or skips the
 * agreement box, taps the WeChat row, answers the consent dialog, and then checks three things:
 * which activity was started, what the app stored through app(), and what the server recorded or
 * served.
 */
package com.fenlavia.qmykl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.fenlavia.qmykl.dialog.LoadingDialog;
import com.fenlavia.qmykl.dialog.ProtocolDialog;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.ui.MainActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.ApiStubServer;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Supplies support.server, whose per-unionid user records and request counts the assertions
     * read.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();

    private ActLogin openLogin() {
        // The default unionid u-7 is the key the first test later looks up with
        // server.user("u-7").
        return openLogin("u-7");
    }

    private ActLogin openLogin(String unionid) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
        Map<String, String> profile = new HashMap<>();
        // Deriving openid from unionid gives each signed-in user a distinct openid as well.
        profile.put("openid", "o-" + unionid);
        profile.put("unionid", unionid);
        profile.put("name", "阿龙");
        profile.put("gender", "女");
        profile.put("profile_image_url", "");
        UMShareAPI.setProfile(profile);
        return Robolectric.buildActivity(ActLogin.class).setup().get();
    }

    @After
    public void forgetProfile() {
        // Clearing the static profile keeps a later test that sets none from signing in as this
        // one.
        UMShareAPI.setProfile(null);
    }

    @Test
    public void signingInStoresTheUserAndOpensMain() {
        ActLogin login = openLogin();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.wxLoginLayout).performClick();
        // the first sign-in asks for the privacy consent
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goon).performClick();

        // waitForStarted returns the intent the login screen fired once sign-in finished; its
        // component must be MainActivity.
        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server's record is compared field by field with the user the app saved locally.
        ApiStubServer.User server = support.server.user("u-7");
        User stored = app().getUserInfo();
        assertEquals("阿龙", stored.getNickname());
        // Balance is a double, so it is compared within 1e-9.
        assertEquals(server.balance, stored.getBalance(), 1e-9);
        assertEquals(server.token, app().getString("kldd_token"));
        // The profile's gender 女 arrives at the server as sex "2".
        assertEquals("2", server.sex);
        assertTrue(app().getBoolean("AGREE_PROTOCAL"));
        // The short share URL is saved after MainActivity is started, so the test waits for it to
        // become non-empty. The expected form is baseUrl + "/s/" + ivtCode.
        waitFor("the short share URL", () -> !app().getString("wx_erCodeUrl").isEmpty());
        assertEquals(support.server.baseUrl() + "/s/" + server.ivtCode, app().getString("wx_erCodeUrl"));
    }

    @Test
    public void theRefererComesFromTheClipboardElseFromTheServer() {
        // u-1's server-side inviter code 10009 matches no user, so the stored referer stays empty.
        support.server.setInviter("u-1", "10009");
        signIn(openLogin("u-1"));
        assertEquals("", support.server.user("u-1").referer); // 10009 is nobody
        String inviter = support.server.user("u-1").id;

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip text wraps the inviter's id as cp#<id>#cp. u-2 has no server-side inviter, so
        // its referer can only have come from the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "cp#" + inviter + "#cp"));
        signIn(openLogin("u-2"));
        assertEquals(inviter, support.server.user("u-2").referer);

        // With an empty clip, u-3's referer must come from the inviter the server holds for it.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", ""));
        support.server.setInviter("u-3", inviter);
        signIn(openLogin("u-3"));
        assertEquals(inviter, support.server.user("u-3").referer);
    }

    /**
     * Signs in through the UI and waits until the next activity starts, so the returned user is
     * known to the server.
     */
    private void signIn(ActLogin login) {
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.wxLoginLayout).performClick();
        // Checking for ProtocolDialog rather than null matters: after the first sign-in the latest
        // dialog can be an older dialog, such as the loading one.
        if (ShadowDialog.getLatestDialog() instanceof ProtocolDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_goon).performClick();
        }
        waitForStarted(login);
    }

    @Test
    public void aLoginReplyWithoutAUserShowsTheFailureAndHidesLoading() {
        ActLogin login = openLogin();
        // Replaces the server's next reply on that path with an empty object, so the login reply
        // carries no user.
        support.server.answerNext("users/login/visitor", "{}");  // a success that carries no user
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.wxLoginLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goon).performClick();

        waitFor("the failure toast", () -> "登录失败，请稍后重试".equals(latestToast()));
        // The loading dialog is still the latest dialog but is no longer showing, so the failure
        // path dismissed it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The state field must end at 5, and no activity may be started.
        assertEquals(5, login.loginState);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anUntickedAgreementBlocksSignIn() {
        ActLogin login = openLogin();
        // The agreement box is left unticked on purpose.
        login.findViewById(R.id.wxLoginLayout).performClick();
        waitFor("the agreement toast", () -> "您需要阅读并同意《用户协议》和《隐私政策》".equals(latestToast()));
        // No consent dialog was shown and the server counted no login request.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, support.server.requestCount("users/login/visitor"));
    }
}

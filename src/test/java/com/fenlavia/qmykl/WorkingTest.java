/*
 * Robolectric tests of the main screen's working tab against ApiStubServer. Each test signs a user
 * in, opens MainActivity, switches to the tab and waits until the task lists are bound. Rows are
 * read as "title|coins|action" strings and tapped by title. Results are checked three ways: on
 * screen, against the server's request counts, and against the server-side user's klbc balance. Ad
 * SDK callbacks, page starts and broadcasts all arrive asynchronously, so outcomes are awaited
 * with waitFor rather than asserted straight after a tap. A second tap on a row within the tab's
 * tap interval is dropped, so later() advances the main looper between taps that must both count.
 * The ad wall tests read XWWebActivity's private jsInterface field to call the page's bridge
 * methods as its script would.
 */
package com.fenlavia.qmykl;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlavia.qmykl.appupdate.DownloadService;
import com.fenlavia.qmykl.dialog.CoinRewardDialog;
import com.fenlavia.qmykl.duoyougame.WebViewActivity;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.ui.activity.WithdrawKlbcActivity;
import com.fenlavia.qmykl.ui.home.WorkingFragment;
import com.fenlavia.qmykl.ui.activity.WithdrawalActivity;
import com.fenlavia.qmykl.xianwan.XWWebActivity;
import com.fenlavia.qmykl.xianwan.service.DownFileService;
import com.fenlavia.xianwan.utils.Credentials;
import com.fenlavia.xianwan.utils.JsInterface;
import com.fenlavia.xianwan.utils.SignUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiStubServer;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The working tab: tasks and rewards, ad videos, the ad wall and app downloads. */
@RunWith(RobolectricTestRunner.class)
public class WorkingTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /**
     * Set by openWorkingTab, which every test calls first; all three fields are null until then.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private ApiStubServer.User user;

    /** Signs in as the app does at start, opens the main screen and its working tab. */
    private void openWorkingTab() {
        // logIn returns the server-side user record, and its klbc field is read later as the
        // balance actually granted.
        user = support.logIn("u-8", "阿龙");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.tab_working).performClick();
        // The lists fill only after the server answers, so the wait polls until the ad-business
        // list has its first bound row.
        waitFor("the task lists", () -> rows(R.id.recyclerView_adbusiness).size() > 0);
    }

    /** Each row of a list as "title|coins|action". */
    private List<String> rows(int list) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = main.findViewById(list);
        // getChildCount counts only the row views currently attached, not the adapter's items, so
        // a row that is not laid out is not listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // The title view carries the progress in parentheses, giving for example
            // 每日登录(1/1)|龙币+5|领取.
            out.add(text(row, R.id.tv_title) + "|" + text(row, R.id.tv_point) + "|" + text(row, R.id.tv_status));
        }
        return out;
    }

    private String row(int list, String title) {
        // Matching the title up to the "(" that opens its progress keeps one title from matching a
        // longer title that starts the same way; null means the row is gone, as after a download
        // task completes.
        for (String r : rows(list)) if (r.startsWith(title + "(")) return r;
        return null;
    }

    private void tap(int list, String title) {
        RecyclerView rv = main.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Uses the same title-plus-parenthesis match as row; the method throws instead of
            // returning quietly, so a missing row fails the test at the tap.
            if (text(rv.getChildAt(i), R.id.tv_title).startsWith(title + "(")) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String shownCoins() {
        // The balance is shown with two decimals, for example 10.00 after a 10-coin reward.
        return ((TextView) main.findViewById(R.id.tv_klbc)).getText().toString();
    }

    private static String rewardDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null unless the latest dialog is a CoinRewardDialog still showing, so an older
        // dismissed dialog or another kind of dialog never counts as a reward.
        return d instanceof CoinRewardDialog && d.isShowing() ? text(d.getWindow().getDecorView(), R.id.tv_message) : null;
    }

    /** Lets the app's clock pass the tap interval. */
    private static void later() {
        // 1600 ms of virtual main-looper time, which the tests rely on to exceed the tab's tap
        // interval: a tap after later() is handled, and a repeat tap without it is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void theTabListsTheServersTasksInTwoGroups() {
        openWorkingTab();
        assertEquals(Arrays.asList("每日登录(1/1)|龙币+5|领取", "养龙小游戏(0/3)|龙币+5|去完成",
                "参与天天夺龙(0/1)|龙币+5|去完成", "完成一次提现(0/1)|龙币+10|去完成", "闲玩试玩(0/1)|龙币+10|去完成"),
                rows(R.id.recyclerView_daytask));
        assertEquals(Arrays.asList("看视频领龙币(0/1)|龙币+10|去完成", "看短视频领龙币(0/3)|龙币+10|去完成",
                "看激励视频(0/2)|龙币+8|去完成", "浏览资讯(0/1)|龙币+6|去完成", "下载体验龙宝(0/1)|龙币+20|去完成"),
                rows(R.id.recyclerView_adbusiness));
        // Two banners: the first opens the ad wall and the second the game page, as
        // theBannersOpenTheAdWallAndTheGamePage taps them.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerView_banner)).getChildCount());
    }

    @Test
    public void finishingACsjVideoTaskRaisesTheShownCoinsAndMarksItDone() {
        openWorkingTab();
        // The row plays a CSJ ad video whose callbacks are posted to the looper, so the reward
        // dialog appears only once they have run.
        tap(R.id.recyclerView_adbusiness, "看视频领龙币");
        waitFor("the reward", () -> "龙币+10".equals(rewardDialogText()));
        assertEquals("10.00", shownCoins());
        assertEquals("看视频领龙币(1/1)|龙币+10|已完成", row(R.id.recyclerView_adbusiness, "看视频领龙币"));
        // The balance is a double, compared within 1e-9, and must equal the row's +10.
        assertEquals(10, user.klbc, 1e-9);
        assertEquals(1, support.server.requestCount("tasks/start"));
        // The server logs the reward with the task title as the comment of the first entry
        // returned by propLogs.
        assertEquals("看视频领龙币", support.server.propLogs(user, 3).get(0).comment);
    }

    @Test
    public void aRewardVideoTaskFinishesOnCloseAndThenWaitsItsTime() {
        openWorkingTab();
        tap(R.id.recyclerView_adbusiness, "看激励视频");
        waitFor("the reward", () -> "龙币+8".equals(rewardDialogText()));
        assertEquals(8, user.klbc, 1e-9);
        // After the first of two runs the action shows a wait in seconds; [12]\d accepts 10 to 29
        // because the countdown may tick before the row is read.
        waitFor("the wait shown", () -> row(R.id.recyclerView_adbusiness, "看激励视频").matches("看激励视频\\(1/2\\)\\|龙币\\+8\\|[12]\\ds"));
        // a tap while it waits does nothing
        later();
        tap(R.id.recyclerView_adbusiness, "看激励视频");
        later();
        // later() on both sides of the tap rules out the tap interval, so a single tasks/finish
        // shows the tap was ignored because the task was waiting.
        assertEquals(1, support.server.requestCount("tasks/finish"));
    }

    @Test
    public void aShortVideoClosedBeforeItsRewardGrantsNothing() throws InterruptedException {
        openWorkingTab();
        // closeEarly makes the RewardVideoAD stub close before its reward, and the wait below
        // relies on the stub clearing the flag when it does.
        RewardVideoAD.closeEarly = true;
        tap(R.id.recyclerView_adbusiness, "看短视频领龙币");
        waitFor("the video closed", () -> !RewardVideoAD.closeEarly);
        // Real time for background threads followed by settle gives any late finish request the
        // chance to arrive, so the zero counts below are not read too early.
        Thread.sleep(500);
        AppTestSupport.settle();
        assertEquals(0, support.server.requestCount("tasks/finish"));
        assertEquals(0, user.klbc, 1e-9);
        assertNull(rewardDialogText());
    }

    @Test
    public void aCountdownTaskOpensTheWebPageAndFinishesAtZero() {
        openWorkingTab();
        tap(R.id.recyclerView_adbusiness, "浏览资讯");
        // Starting the page is only recorded by Robolectric; the test checks the intent and then
        // launches the page itself.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ActXHJ.class.getName(), page.getComponent().getClassName());
        // The page address is built from the server's base URL, and the countdown of 3 seconds
        // comes with it as an extra.
        assertEquals(support.server.baseUrl() + "/static/news.html", page.getStringExtra("loadurl"));
        assertEquals(3, page.getIntExtra("countdownTime", 0));
        AppTestSupport.launch(page);
        // At zero the task turns claimable (领取) instead of being paid: one tasks/start and still
        // no coins.
        waitFor("the task to wait for its award", () -> "浏览资讯(0/1)|龙币+6|领取".equals(row(R.id.recyclerView_adbusiness, "浏览资讯")));
        assertEquals(1, support.server.requestCount("tasks/start"));
        assertEquals(0, user.klbc, 1e-9);
    }

    @Test
    public void claimingATaskInStateTwoGrantsItsAward() {
        openWorkingTab();
        // 每日登录 arrives already claimable (shown as 领取), so one tap grants its 5 coins with no
        // video or page.
        tap(R.id.recyclerView_daytask, "每日登录");
        waitFor("the reward", () -> "龙币+5".equals(rewardDialogText()));
        assertEquals("5.00", shownCoins());
        assertEquals("每日登录(1/1)|龙币+5|已完成", row(R.id.recyclerView_daytask, "每日登录"));
        assertEquals(5, user.klbc, 1e-9);
    }

    @Test
    public void theAdWallOpensWithALinkCarryingTheUsersSign() {
        openWorkingTab();
        tap(R.id.recyclerView_daytask, "闲玩试玩");
        // The wall is started through the application context, so its intent is recorded on the
        // app's shadow, not on main's.
        Intent wall = shadowOf(app()).getNextStartedActivity();
        assertEquals(XWWebActivity.class.getName(), wall.getComponent().getClassName());
        XWWebActivity page = AppTestSupport.launch(wall);
        String link = shadowOf((WebView) page.findViewById(R.id.xw_webview)).getLastLoadedUrl();
        String oaid = app().getString("imei");
        // The keycode is the lower-cased sign of appId, the value stored under imei, the SDK
        // level, "2", the user id and the secret, concatenated in that order.
        String key = SignUtils.sign(Credentials.getAppId() + oaid + Build.VERSION.SDK_INT + "2" + user.id
                + Credentials.getAppSecret()).toLowerCase();
        // deviceid is empty in the expected link; passing link as the message prints the whole URL
        // when a check fails.
        assertTrue(link, link.startsWith("https://h5.17xianwan.com/try/try_list_plus?ptype=2&deviceid=&appid="
                + Credentials.getAppId() + "&msaoaid=" + oaid));
        assertTrue(link, link.contains("&appsign=" + user.id + "&keycode=" + key + "&"));
        assertEquals("闲玩", text(page.getWindow().getDecorView(), R.id.txt_title));
    }

    @Test
    public void theAdWallsPageChecksAndDownloadsItsApps() {
        openWorkingTab();
        tap(R.id.recyclerView_daytask, "闲玩试玩");
        XWWebActivity wall = AppTestSupport.launch(shadowOf(app()).getNextStartedActivity());
        // jsInterface is private, so it is read by reflection to call the bridge directly.
        JsInterface js = ReflectionHelpers.getField(wall, "jsInterface");
        js.CheckInstall("com.example.game");
        // An app that is not installed is answered with 0 by loading a javascript: URL into the
        // wall's WebView, which the shadow records as the last loaded URL.
        waitFor("the answer", () -> "javascript:CheckInstall_Return(0)".equals(
                shadowOf((WebView) wall.findViewById(R.id.xw_webview)).getLastLoadedUrl()));
        js.InstallAPP("http://cdn.game.example/game.apk");
        // InstallAPP receives only the URL, so the package_name extra must come from the earlier
        // CheckInstall call.
        Intent download = shadowOf(wall).getNextStartedService();
        assertEquals(DownFileService.class.getName(), download.getComponent().getClassName());
        assertEquals("com.example.game", download.getStringExtra("package_name"));
        assertEquals("http://cdn.game.example/game.apk", download.getStringExtra("download_name"));
    }

    @Test
    public void theAdWallsBridgeDoesNothingOnceTheWallIsClosed() {
        openWorkingTab();
        tap(R.id.recyclerView_daytask, "闲玩试玩");
        ActivityController<XWWebActivity> wall = Robolectric.buildActivity(XWWebActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        JsInterface js = ReflectionHelpers.getField(wall.get(), "jsInterface");
        WebView page = wall.get().findViewById(R.id.xw_webview);
        // The wall is destroyed before the bridge is called again, as a late script call would
        // arrive.
        wall.pause().stop().destroy();
        js.CheckInstall("com.example.game");   // the page's script calls on after the wall is gone
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView still holds the wall's https address, meaning no javascript: answer was
        // loaded after destroy.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void backFromTheAdWallTheTabShowsTheRewardsGrantedMeanwhile() {
        openWorkingTab();
        tap(R.id.recyclerView_daytask, "每日登录");
        waitFor("the reward", () -> "龙币+5".equals(rewardDialogText()));
        // Dismissing the dialog lets the later check see a new one, and later() clears the tap
        // interval before the next tap.
        ShadowDialog.getLatestDialog().dismiss();
        later();
        tap(R.id.recyclerView_daytask, "闲玩试玩");
        XWWebActivity wall = AppTestSupport.launch(shadowOf(app()).getNextStartedActivity());
        // the wall's page asks whether an app is installed
        JsInterface js = ReflectionHelpers.getField(wall, "jsInterface");
        js.CheckInstall("com.example.game");
        // Pausing and resuming the main screen, as on return from the wall, makes the tab send
        // tasks/notify once and show the rewards granted meanwhile in one dialog that lists their
        // titles.
        screen.pause().resume();
        waitFor("the rewards", () -> "龙币+5".equals(rewardDialogText()));
        assertEquals("每日登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content).trim());
        assertEquals(1, support.server.requestCount("tasks/notify"));
    }

    @Test
    public void theBannersOpenTheAdWallAndTheGamePage() {
        openWorkingTab();
        RecyclerView banners = main.findViewById(R.id.recyclerView_banner);
        banners.getChildAt(0).findViewById(R.id.img_banner).performClick();
        // The first banner starts its page through the application context and the second through
        // main, so their intents are read from different shadows.
        assertEquals(XWWebActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        banners.getChildAt(1).findViewById(R.id.img_banner).performClick();
        WebViewActivity game = AppTestSupport.launch(shadowOf(main).getNextStartedActivity());
        assertEquals("游戏", text(game.getWindow().getDecorView(), R.id.txt_title));
    }

    @Test
    public void bannersWithoutAnAddressStillLetTheListsUpdate() {
        openWorkingTab();
        // The next tasks/list answer carries a banner with only a type, no image or link, and a
        // single daily task; the tab must still replace its lists.
        support.server.answerNext("tasks/list", "{\"extImgs\":[{\"type\":0}],\"list1\":[{\"taskId\":1,\"classify\":1,"
                + "\"type\":104,\"state\":2,\"title\":\"每日登录\",\"klbc\":5,\"userProgress\":1,\"progress\":1}]}");
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // onRefresh is called directly on the WorkingFragment to reload the lists with that
            // answer.
            if (tab instanceof WorkingFragment) ((WorkingFragment) tab).onRefresh();
        }
        waitFor("the new lists", () -> rows(R.id.recyclerView_daytask).size() == 1);
        assertEquals(Arrays.asList("每日登录(1/1)|龙币+5|领取"), rows(R.id.recyclerView_daytask));
    }

    @Test
    public void theHeaderAndTheDailyTasksLeadToTheirScreens() {
        openWorkingTab();
        main.findViewById(R.id.tv_exc).performClick();
        assertEquals(WithdrawKlbcActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.recyclerView_daytask, "参与天天夺龙");
        assertEquals(DailyGetGiftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // later() before each further row tap keeps the tap interval from dropping it.
        later();
        tap(R.id.recyclerView_daytask, "完成一次提现");
        assertEquals(WithdrawalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        later();
        tap(R.id.recyclerView_daytask, "养龙小游戏");
        // 养龙小游戏 starts no activity; it switches the main screen to its home tab.
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void aDownloadTaskForAnAppNotInstalledDownloadsItAndFinishesOnceInstalled() {
        openWorkingTab();
        tap(R.id.recyclerView_adbusiness, "下载体验龙宝");
        // For an app that is not installed, the tap starts DownloadService with the server's apk
        // URL and name, and main keeps that same intent in pendingIntent.
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(support.server.baseUrl() + "/download/longbao.apk", download.getStringExtra("DownUrl"));
        assertEquals("龙宝", download.getStringExtra("ApkName"));
        assertSame(download, main.pendingIntent);
        later();
        tap(R.id.recyclerView_adbusiness, "下载体验龙宝");
        // While that download is pending, a second tap only toasts 正在下载 and starts no second
        // service.
        waitFor("the toast", () -> "正在下载".equals(latestToast()));
        assertNull(shadowOf(main).getNextStartedService());

        // The install and its PACKAGE_ADDED broadcast finish the task: the reward is paid and the
        // row leaves the list.
        installDownloadedApp(1);
        waitFor("the reward", () -> "龙币+20".equals(rewardDialogText()));
        assertNull(row(R.id.recyclerView_adbusiness, "下载体验龙宝"));
        assertEquals(20, user.klbc, 1e-9);
    }

    @Test
    public void aSecondFinishOfTheSameTaskIsRefusedWithTheServersMessage() {
        openWorkingTab();
        tap(R.id.recyclerView_adbusiness, "下载体验龙宝");
        // Two broadcasts for one install send tasks/finish twice; the server refuses the second,
        // the app toasts the server's message, and the balance stays at 20.
        installDownloadedApp(2);
        waitFor("the refusal", () -> "任务已完成".equals(latestToast()));
        assertEquals(2, support.server.requestCount("tasks/finish"));
        assertEquals(20, user.klbc, 1e-9);
    }

    /** The system installs the app and tells the app so, that many times. */
    private void installDownloadedApp(int broadcasts) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.longbao";
        // Registering the package with the shadow package manager makes it look installed to any
        // check that follows the broadcast.
        shadowOf(app().getPackageManager()).installPackage(installed);
        for (int i = 0; i < broadcasts; i++) {
            // The package: URI carries the package name, as the system's ACTION_PACKAGE_ADDED
            // broadcast does.
            app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.longbao")));
        }
    }

    @Test
    public void aTapWithinTheClickIntervalIsIgnored() {
        openWorkingTab();
        tap(R.id.recyclerView_adbusiness, "看短视频领龙币");
        // With no later() between the two taps, the second falls inside the click interval and
        // only toasts 正在加载中, so there is one start, one finish and 10 coins.
        tap(R.id.recyclerView_adbusiness, "看短视频领龙币");
        waitFor("the toast", () -> "正在加载中".equals(latestToast()));
        waitFor("the reward", () -> "龙币+10".equals(rewardDialogText()));
        assertEquals(1, support.server.requestCount("tasks/start"));
        assertEquals(1, support.server.requestCount("tasks/finish"));
        assertEquals(10, user.klbc, 1e-9);
    }
}

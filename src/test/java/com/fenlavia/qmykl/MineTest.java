/*
 * Exercises the mine tab and the screens reached from it: settings, avatar upload, logout, update
 * check, computing-power gifts, asset logs, auction bids and messages, all against the rule's API
 * server. signIn performs a real WeChat sign-in through ActLogin and returns the server's live
 * User record. Tests change that record's fields and sign in again, so the login reply carries the
 * new values into the app. The row, root and give helpers find and operate views. AppTestSupport's
 * waitFor, waitForText and shown poll until asynchronous replies have landed.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base2.MineFragment;
import com.fenlavia.qmykl.base2.PropLogFragment;
import com.fenlavia.qmykl.dialog.AuctionBidDialog;
import com.fenlavia.qmykl.dialog.CalcPowerGiftDialog;
import com.fenlavia.qmykl.dialog.MessageDialog2;
import com.fenlavia.qmykl.dialog.NoticeDialog;
import com.fenlavia.qmykl.dialog.VersionCheckDialog;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.ui.activity.WithdrawalActivity;
import com.fenlavia.qmykl.ui.activity.WithdrawKlbcActivity;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.util.GlideConfig;
import com.fenlavia.qmykl.util.HashUtil;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.ApiStubServer;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static com.fenlavia.qmykl.AppTestSupport.settle;
import static com.fenlavia.qmykl.AppTestSupport.find;
import static com.fenlavia.qmykl.AppTestSupport.waitForText;
import static com.fenlavia.qmykl.AppTestSupport.shown;
import static com.fenlavia.qmykl.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, personal settings, computing power, auction, messages. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Provides support.server, whose user records the tests both read and change.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @After
    public void forgetProfile() {
        // Clears the static sign-in profile so it cannot carry over into the next test.
        UMShareAPI.setProfile(null);
    }

    /** Signs in with WeChat on the login screen, as a user would. */
    private ApiStubServer.User signIn(String unionid) {
        // Installing a package named com.tencent.mm makes WeChat look installed to the login
        // screen.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "o-" + unionid);
        profile.put("unionid", unionid);
        profile.put("name", "昵称" + unionid);
        profile.put("profile_image_url", "");
        UMShareAPI.setProfile(profile);
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.wxLoginLayout).performClick();
        // The consent dialog appears only while AGREE_PROTOCAL is not stored, that is, on the
        // first sign-in within a test; later sign-ins go straight through.
        if (!app().getBoolean("AGREE_PROTOCAL")) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_goon).performClick();
        }
        waitForStarted(login);
        // The returned object is the server's own record. Setting its fields changes what the
        // server replies to later requests.
        return support.server.user(unionid);
    }

    /** A user of level 40 with 300 computing power who has withdrawn 0.5 yuan (a real-name user). */
    private ApiStubServer.User signInRich(String unionid) {
        // The first sign-in creates the server record; the fields are set on it, and the second
        // sign-in brings them into the app.
        ApiStubServer.User u = signIn(unionid);
        u.lv = 40;
        u.calcPower = 300;
        u.outCash = 0.5;
        return signIn(unionid);
    }

    /** The list row that holds view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The view must lie inside a RecyclerView. The loop climbs parents until it reaches the
        // direct child of one, which is the row.
        return view;
    }

    /**
     * The decor view covers the whole window, so searches from it also reach views outside the
     * content area.
     */
    private static View root(android.app.Activity screen) {
        return screen.getWindow().getDecorView();
    }

    @Test
    @Config(qualifiers = "h1000dp")     // the whole menu on screen
    public void mineTabShowsTheStatusAndOpensEachMenuTarget() {
        // The status fields are set on the server record, and the repeated signIn loads them into
        // the app.
        ApiStubServer.User u = signIn("u-a");
        u.calcPower = 320;
        u.treasureNum = 3;
        u.outCash = 0.5;
        u.adCount = 250;
        u.lv = 0;
        signIn("u-a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        settle();
        // The status line fills in after a server reply, so the test polls instead of reading it
        // once.
        waitFor("the status", () -> text(main.findViewById(R.id.refreshLayout), R.id.tv_fenhonglong_progress).equals("必得永久分红龙:25.000%"));
        View menu = main.findViewById(R.id.recyclerView);
        // Message and notice rows use tv_sub_title as an unread marker, which must be visible at
        // this point.
        assertEquals(View.VISIBLE, row(waitForText(menu, R.id.tv_title, "消息与公告")).findViewById(R.id.tv_sub_title).getVisibility());
        assertEquals("320", text(row(find(menu, R.id.tv_title, "我的算力")), R.id.tv_sub_title));
        assertEquals("3", text(row(find(menu, R.id.tv_title, "我的夺龙券")), R.id.tv_sub_title));

        // Each pair is a menu row title and the activity class a tap on that row must start.
        Object[][] targets = {
                {"消息与公告", MessageCenterActicity.class}, {"我的钱包", WithdrawalActivity.class},
                {"我的算力", MySuanliActivity.class}, {"我的夺龙券", DailyGetGiftActivity.class},
                {"绑定手机号", BindTelphoneActivity.class}, {"绑定支付宝", AlipaySetActivity.class},
                {"常见问题", ActXHJ.class}, {"绑定微信", SocialInfoActivity.class}, {"设置", PersonalActivity.class}};
        for (Object[] target : targets) {
            row(find(menu, R.id.tv_title, (String) target[0])).performClick();
            // waitForStarted takes each started intent off the queue, so the next row's check sees
            // only its own intent. The row title is the failure message.
            assertEquals(target[0].toString(), ((Class<?>) target[1]).getName(), waitForStarted(main).getComponent().getClassName());
        }
        main.findViewById(R.id.img_head).performClick();
        assertEquals(PersonalActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        main.findViewById(R.id.rl_right).performClick();
        assertEquals(FHLMustgetActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        // The copy button must put the user's invite code on the clipboard.
        main.findViewById(R.id.tv_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(u.ivtCode, clipboard.getText().toString());
    }

    @Test
    public void theMessagesShowTheNoticeAndClearTheDot() {
        signIn("u-a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        settle();
        View menu = main.findViewById(R.id.recyclerView);
        View dot = row(waitForText(menu, R.id.tv_title, "消息与公告")).findViewById(R.id.tv_sub_title);
        // The unread dot must be visible before the notice is read.
        waitFor("the messages dot", () -> dot.getVisibility() == View.VISIBLE);

        row(find(menu, R.id.tv_title, "消息与公告")).performClick();
        // launch starts the activity from the intent that the row tap fired.
        MessageCenterActicity messages = launch(waitForStarted(main));
        // Tapping the welcome notice opens a NoticeDialog, and the check reads the text shown in
        // its content view.
        row(waitForText(root(messages), R.id.tv_title, "欢迎来到全民养龙")).performClick();
        assertEquals("每天看视频、邀好友，养龙分红拿不停。", text(shown(NoticeDialog.class).getWindow().getDecorView(), R.id.tv_content));

        // MineFragment.onRefresh is called directly, without a pull gesture. After the notice has
        // been read, the refreshed reply must hide the dot.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MineFragment) ((MineFragment) tab).onRefresh();
        }
        waitFor("the dot to go", () -> dot.getVisibility() == View.GONE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // the head row decodes the saved file
    public void anUploadedAvatarIsStoredAndShownFromTheServersUrl() throws Exception {
        ApiStubServer.User u = signIn("u-a");
        PersonalActivity settings = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        row(waitForText(root(settings), R.id.tvTitle, "头像")).performClick();
        // The second item of the avatar popup starts a picker intent, which the next lines answer.
        settings.avatarPopup.getContentView().findViewById(R.id.tvMenuTwo).performClick();
        Intent pick = waitForStarted(settings);
        // Returning a media URI as the pick result makes the screen start a crop intent that
        // carries an EXTRA_OUTPUT file.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = waitForStarted(settings);
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 160 by 160 JPEG is written to the crop output path, as a cropper would write it,
        // before the crop result is delivered.
        BufferedImage picture = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(picture, "jpg", new File(cropped.getPath()));
        // Delivering RESULT_OK for the crop starts the upload of that file.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // UserHeadPic is set once the server's URL is known and the head file has been saved
        // locally.
        waitFor("the new head", () -> !app().getString("UserHeadPic").isEmpty());
        assertTrue(u.headPic.startsWith(support.server.baseUrl() + "/static/head/"));
        assertEquals(u.headPic, app().getUserInfo().getHeadUrl());
        File head = new File(app().getString("UserHeadPic"));
        // The local head file is named HashUtil.hash(url) + ".jpg", so each server URL maps to one
        // file.
        assertEquals(HashUtil.hash(u.headPic) + ".jpg", head.getName());
        // The image view's mUri field is read by reflection and must point at the saved file once
        // the head row reloads.
        waitFor("the new head shown", () -> Uri.fromFile(head).equals(ReflectionHelpers.getField(
                row(find(root(settings), R.id.tvTitle, "头像")).findViewById(R.id.img_head), "mUri")));
    }

    @Test
    public void logoutClearsTheStoredDataAndEndsTheActivities() {
        signIn("u-a");
        // This prefs file exists after sign-in; logout must delete it.
        File prefs = new File(app().getApplicationInfo().dataDir, "shared_prefs/userinfo.xml");
        assertTrue(prefs.exists());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalActivity settings = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        settings.findViewById(R.id.tv_exit).performClick();
        shown(MessageDialog2.class).findViewById(R.id.btnNoTitleDialogOk).performClick();
        // checkPermission allows every other check, including restoring the previous manager in
        // the finally block. checkExit throws, so the app's process exit becomes an exception
        // instead of ending the test JVM.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {     // the app ends its process: not this one
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Running one second of main-looper time executes the delayed logout steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            System.setSecurityManager(before);
        }
        assertFalse(prefs.exists());
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // Logout must leave no activities in ActivityStack.
        assertEquals(0, ActivityStack.getActivityCount());
    }

    /** The settings screen of a signed-in user after a start that read the version config. */
    private PersonalActivity openSettingsAfterStart() {
        // The splash is started first, and the test waits until it starts its next activity, so
        // the version config has been read before sign-in.
        waitForStarted(Robolectric.buildActivity(ActSplash.class).setup().get());
        signIn("u-a");
        return Robolectric.buildActivity(PersonalActivity.class).setup().get();
    }

    @Test
    public void checkUpdateWithNoNewerVersionSaysSo() {
        PersonalActivity settings = openSettingsAfterStart();
        // With the server's config left unchanged, the check must answer with a toast and open no
        // VersionCheckDialog.
        row(waitForText(root(settings), R.id.tvTitle, "检查更新")).performClick();
        waitFor("the answer", () -> "已经是最新版本".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionCheckDialog);
    }

    @Test
    public void checkUpdateDownloadsANewerVersionAndInstallsIt() {
        // Setting the config code to 2 makes the update check offer a download.
        support.server.setConfig("code", "2");
        // GlideConfig makes this folder when its class loads, once per process (here: per sandbox)
        new File(GlideConfig.getDownloadDir()).mkdirs();
        PersonalActivity settings = openSettingsAfterStart();
        row(waitForText(root(settings), R.id.tvTitle, "检查更新")).performClick();
        Dialog update = shown(VersionCheckDialog.class);
        assertEquals("修复已知问题", text(update.getWindow().getDecorView(), R.id.tvUpdateContent));
        update.findViewById(R.id.tvUpdate).performClick();
        // A one-element array lets the lambda hand back the intent it found, because captured
        // locals must be effectively final.
        Intent[] install = new Intent[1];
        waitFor("the installer", () -> {
            // settle() runs inside the poll so the download progresses between checks.
            settle();
            return (install[0] = shadowOf(settings).getNextStartedActivity()) != null;
        });
        // The started intent must carry the APK MIME type used for installing a package.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("下载完成", text(update.getWindow().getDecorView(), R.id.tvDownloaDing));
    }

    /** Opens the gift dialog on the computing-power screen, picks the amount and names the code. */
    private static void give(MySuanliActivity power, int amountView, String ivtCode) {
        power.findViewById(R.id.tv_gift).performClick();
        Dialog gift = shown(CalcPowerGiftDialog.class);
        gift.findViewById(amountView).performClick();
        ((EditText) gift.findViewById(R.id.et_give)).setText(ivtCode);
        gift.findViewById(R.id.tv_give).performClick();
    }

    @Test
    public void aComputingPowerGiftMovesPowerToTheNamedUser() {
        // b is an ordinary user; a has 300 power at level 40. Giving 100 must leave a with 200 and
        // b with 100.
        ApiStubServer.User b = signIn("u-b");
        ApiStubServer.User a = signInRich("u-a");
        MySuanliActivity power = Robolectric.buildActivity(MySuanliActivity.class).setup().get();
        assertEquals("300", text(root(power), R.id.tv_calcpower));
        give(power, R.id.tv_100, b.ivtCode);
        // The MessageDialog2 appears once the gift has succeeded.
        shown(MessageDialog2.class);
        assertEquals(200, a.calcPower);
        assertEquals(100, b.calcPower);
        // The locally stored user must show the reduced power without a new sign-in.
        assertEquals(200, app().getUserInfo().getCalcPower());
    }

    @Test
    public void giftsAboveTheGiftablePowerOrUnderTheLevelAreRefused() {
        ApiStubServer.User b = signIn("u-b");
        ApiStubServer.User a = signIn("u-a");
        a.calcPower = 300;
        signIn("u-a");
        MySuanliActivity power = Robolectric.buildActivity(MySuanliActivity.class).setup().get();
        give(power, R.id.tv_200, b.ivtCode);
        waitFor("the power refusal", () -> "可转赠算力不足".equals(latestToast()));
        give(power, R.id.tv_50, b.ivtCode);
        waitFor("the level refusal", () -> "您的等级不足37级，无法转赠算力".equals(latestToast()));
        assertEquals(0, support.server.requestCount("calcPower/gift"));
        assertEquals(300, a.calcPower);
    }

    @Test
    public void theAssetLogListsTheRecordsOfAnExchangeAndAGiftMadeBefore() {
        ApiStubServer.User b = signIn("u-b");
        ApiStubServer.User a = signInRich("u-a");
        // 20000 coins and a bound phone let a afford the exchange tile at position 1, which the
        // log then shows as -10000.00.
        a.klbc = 20000;
        a.tel = "13800000000";
        signIn("u-a");
        WithdrawKlbcActivity shop = Robolectric.buildActivity(WithdrawKlbcActivity.class).setup().get();
        RecyclerView tiles = shop.findViewById(R.id.recyclerView_common);
        // The tiles arrive from the server, so the test waits until position 1 exists.
        waitFor("the exchange tiles", () -> tiles.getAdapter().getItemCount() > 1);
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        shop.findViewById(R.id.ll_dowithdrawal).performClick();
        // The exchange ends by starting another activity; waiting for it means the order is done.
        waitForStarted(shop);
        RecordOfSuanliActivity coins = Robolectric.buildActivity(RecordOfSuanliActivity.class).setup().get();
        assertEquals("-10000.00龙币", text(row(waitForText(root(coins), R.id.tv_title, "10000龙币兑换1元")), R.id.tvAddMoney));

        MySuanliActivity power = Robolectric.buildActivity(MySuanliActivity.class).setup().get();
        give(power, R.id.tv_50, b.ivtCode);
        shown(MessageDialog2.class);
        // text_other opens the asset log from the computing-power screen.
        power.findViewById(R.id.text_other).performClick();
        RecordOfSuanliActivity log = launch(waitForStarted(power));
        View entry = row(waitForText(root(log), R.id.tv_title, "转赠给昵称u-b"));
        assertEquals("-50算力", text(entry, R.id.tvAddMoney));

        // After signing in as b, pageIndex 1 opens the log on the tab where b's +50 entry is
        // listed.
        signIn("u-b");
        RecordOfSuanliActivity theirs = Robolectric.buildActivity(RecordOfSuanliActivity.class,
                new Intent().putExtra("pageIndex", 1)).setup().get();
        assertEquals("+50算力", text(row(waitForText(root(theirs), R.id.tv_title, "获赠自昵称u-a")), R.id.tvAddMoney));
    }

    @Test
    public void aRefreshWhileTheAssetLogsNextPageLoadsShowsTheFreshFirstPageAlone() throws IOException {
        ApiStubServer.User a = signIn("u-a");
        // 21 exchanges of k3000 cost 63000 coins. With 20 rows per page, the log has a second page
        // holding one row.
        a.klbc = 21 * 3000;
        a.tel = "13800000000";
        for (int i = 0; i < 21; i++) {  // 21 exchanges, outside the screens under test
            new URL(support.server.baseUrl() + "/game/api/v1/public/userOrder/withdraws/klbc?userId=" + a.id
                    + "&token=" + a.token + "&wdType=0&wId=k3000").openStream().close();
        }
        RecordOfSuanliActivity log = Robolectric.buildActivity(RecordOfSuanliActivity.class).setup().get();
        PropLogFragment coins = null;
        int tabs = 0;  // each log tab made asks for its first page
        for (Fragment f : log.getSupportFragmentManager().getFragments()) {
            if (f instanceof PropLogFragment) tabs++;
            // The list under test is the log tab whose type argument is 3.
            if (f instanceof PropLogFragment && f.getArguments().getInt("type") == 3) coins = (PropLogFragment) f;
        }
        // One prop/log request per tab is expected before paging starts.
        int asked = tabs;
        RecyclerView list = coins.getView().findViewById(R.id.recyclerView);
        List<?> rows = ((HeaderFooterAdapter<?>) list.getAdapter()).getData();
        // The wait needs both conditions: a full first page of 20 rows and exactly one request per
        // tab.
        waitFor("the first pages", () -> rows.size() == 20 && support.server.requestCount("users/prop/log") == asked);

        // A refresh fires while page two is still loading. Afterwards the list must hold only the
        // fresh 20 rows, not 21 from a stale second page added on top.
        support.refreshWhileTheNextPageLoads(coins.getView(), coins, "users/prop/log", asked);
        assertEquals(20, rows.size());
    }

    @Test
    public void withNoStoredUserTheMineTabResumes() {
        // No user is signed in, so the mine tab must survive a pause and resume and show an empty
        // menu.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.tab_mine).performClick();
        settle();
        screen.pause().resume();
        settle();
        assertEquals(0, ((RecyclerView) screen.get().findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void aBidRaisesTheAuctionsPrice() {
        // The rich user has 300 power, enough for the bid below.
        signInRich("u-a");
        MySuanliActivity power = Robolectric.buildActivity(MySuanliActivity.class).setup().get();
        power.findViewById(R.id.tv_auction).performClick();
        SuanliJPDetailActivity auction = launch(waitForStarted(power));
        // The auction starts with a highest bid of 100.
        waitForText(root(auction), R.id.tv_amount, "当前最高：100算力");
        waitForText(root(auction), R.id.tv_empty, "暂无数据");  // the bid list's first page has come
        root(auction).findViewById(R.id.tv_bid).performClick();
        Dialog bid = shown(AuctionBidDialog.class);
        // Picking the row with count 20 raises the bid by 20, so the new highest is 120.
        row(waitForText(bid.getWindow().getDecorView(), R.id.tv_count, "20")).performClick();
        bid.findViewById(R.id.tv_do).performClick();
        waitFor("the accepted bid", () -> "恭喜你成为当前最高出价人".equals(text(bid.getWindow().getDecorView(), R.id.tv_message)));
        // Both waits look for views with id tv_amount: one must show the header text with 120, and
        // another view with that id must show 120 alone.
        waitForText(root(auction), R.id.tv_amount, "当前最高：120算力");
        waitForText(root(auction), R.id.tv_amount, "120算力");
        // The highest bidder's nickname must now be the signed-in user's.
        assertEquals("昵称u-a", text(root(auction), R.id.tv_nick));
    }
}

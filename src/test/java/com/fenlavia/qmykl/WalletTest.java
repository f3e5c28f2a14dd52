/*
 * End-to-end Robolectric tests of the wallet screens, run against the stub API server that the
 * AppTestSupport rule holds. Each test signs in a user whose balance, dragon coins (klbc) and
 * phone it sets on the server, opens a screen, drives clicks, and then checks both the screen and
 * the server's user record. Replies arrive on other threads, so checks poll with waitFor.
 * waitForStarted captures the next activity an action starts, and launch opens that intent to
 * check the receipt. The helpers at the end lay each RecyclerView out at 480×800 so that rows
 * exist to click and read, while call() seeds records by making server requests directly.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavia.qmykl.dialog.BindPhoneSuccessDialog;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.newnetframwork.config.ConfigHelper;
import com.fenlavia.qmykl.newnetframwork.config.ConfigKeys;
import com.fenlavia.qmykl.share.ShareHelper;
import com.fenlavia.qmykl.ui.activity.WithdrawKlbcActivity;
import com.fenlavia.qmykl.ui.activity.WithdrawalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.ApiStubServer;
import stubserver.WalletRoutes;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.decodeQr;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static com.fenlavia.qmykl.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: withdrawals, the dragon-coin exchange, the result receipt, Alipay and phone binding, income records. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Tests that leave tel unset take the unbound-phone path.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @Test
    public void aWeChatWithdrawalOfAChosenTileLowersTheBalanceAndOpensTheResult() {
        // signIn applies the balance and phone before the second login, so the wallet opens with
        // them already loaded.
        ApiStubServer.User user = signIn(u -> {
            u.balance = 10.3;
            u.tel = PHONE;
        });
        WithdrawalActivity wallet = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        // 10.3 is shown in the truncated two-decimal format, hence 10.30.
        assertEquals("10.30", text(wallet, R.id.tv_available_income));
        RecyclerView tiles = wallet.findViewById(R.id.recyclerView_common);
        // The tiles load asynchronously, so the test waits for all six before it touches one.
        waitFor("the amount tiles", () -> tiles.getAdapter().getItemCount() == 6);
        // Position 1 is the 1-yuan tile.
        assertEquals("1元", rowText(tiles, 1, R.id.tv_fastexc_1));

        clickRow(tiles, 1);
        wallet.findViewById(R.id.ll_dowithdrawal).performClick();

        Intent result = waitForStarted(wallet);
        assertEquals(WithdrawalSucActivity.class.getName(), result.getComponent().getClassName());
        // 10.3 minus the 1-yuan tile gives 9.3 on screen, on the server and in the app's cached
        // user info.
        assertEquals("9.30", text(wallet, R.id.tv_available_income));
        assertEquals(9.3, user.balance, 1e-9);
        assertEquals(9.3, app().getUserInfo().getBalance(), 1e-9);
        WithdrawalSucActivity receipt = launch(result);
        // The receipt rows alternate title and content: the total and this withdrawal are both 1
        // yuan, the fee is 0.03 and the account is WeChat.
        assertEquals(asList("累计提现", "1元", "本次提现", "1元", "本次手续费", "0.03元", "提现至账户", "微信"),
                rows(receipt.findViewById(R.id.recyclerView), R.id.tvTitle, R.id.tvContent));
    }

    @Test
    public void anAlipayWithdrawalWithoutAnAccountOpensAlipaySetup() throws IOException {
        ApiStubServer.User user = signIn(u -> {
            u.balance = 10.3;
            u.tel = PHONE;
        });
        call(user, "userOrder/withdraws/new", "wdType=0&amountId=new");  // the new-user tile is WeChat only
        WithdrawalActivity wallet = openWalletWithAlipay();

        wallet.findViewById(R.id.ll_dowithdrawal).performClick();
        // With no Alipay account saved, pressing withdraw brings up a prompt instead of sending a
        // request.
        assertEquals("支付宝提现需完善支付宝资料", dialogText(R.id.txt_Dialogmsg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoTitleDialogOk).performClick();

        Intent next = waitForStarted(wallet);
        assertEquals(AlipaySetActivity.class.getName(), next.getComponent().getClassName());
        // The one request is the seeding call() above; the prompt path sends none of its own.
        assertEquals(1, support.server.requestCount("userOrder/withdraws/new"));
    }

    @Test
    public void bindingAlipaySavesTheAccountShownAfterwards() throws IOException {
        ApiStubServer.User user = signIn(u -> {
            u.balance = 10.3;
            u.tel = PHONE;
        });
        AlipaySetActivity setup = Robolectric.buildActivity(AlipaySetActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.et_name)).setText("张三");
        ((EditText) setup.findViewById(R.id.et_number)).setText("zhangsan@example.com");
        // The name and account are posted, and the success dialog below shows they were saved on
        // the server.
        setup.findViewById(R.id.tv_post).performClick();
        waitFor("the saved notice", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("支付宝信息设置成功", dialogText(R.id.tv_content));
        assertEquals("zhangsan@example.com", user.alipayAccount);
        assertEquals("张三", user.alipayName);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        waitFor("the form to close", setup::isFinishing);

        // A freshly built form fills in the saved account, so it is read back from stored data
        // rather than kept in the earlier instance.
        AlipaySetActivity again = Robolectric.buildActivity(AlipaySetActivity.class).setup().get();
        assertEquals("zhangsan@example.com", text(again, R.id.et_number));
        // the Alipay withdrawal names the account and goes there once confirmed
        call(user, "userOrder/withdraws/new", "wdType=0&amountId=new");
        WithdrawalActivity wallet = openWalletWithAlipay();
        wallet.findViewById(R.id.ll_dowithdrawal).performClick();
        // The confirmation puts the account on its own line after the prompt.
        assertEquals("本次提现到支付宝账户：\nzhangsan@example.com", dialogText(R.id.txt_Dialogmsg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoTitleDialogOk).performClick();
        Intent result = waitForStarted(wallet);
        // The Alipay path marks the result with excType 1, where resultIntent uses 0.
        assertEquals(1, result.getIntExtra("excType", -1));
        // 10.3 less the 0.3 new-user withdrawal leaves 10.0, and the 1-yuan Alipay withdrawal
        // brings it to 9.0.
        assertEquals(9.0, user.balance, 1e-9);
    }

    @Test
    public void anExchangeOfDragonCoinsLowersThem() {
        ApiStubServer.User user = signIn(u -> {
            u.klbc = 25000;
            u.tel = PHONE;
        });
        WithdrawKlbcActivity shop = Robolectric.buildActivity(WithdrawKlbcActivity.class).setup().get();
        // 25000 coins are shown with two decimals.
        assertEquals("25000.00", text(shop, R.id.tv_klbc));
        RecyclerView tiles = shop.findViewById(R.id.recyclerView_common);
        waitFor("the exchange tiles", () -> tiles.getAdapter().getItemCount() == 6);
        // Tile 1 costs 10000 coins.
        assertEquals("10000 龙币", rowText(tiles, 1, R.id.tv_klbc));

        clickRow(tiles, 1);
        shop.findViewById(R.id.ll_dowithdrawal).performClick();
        Intent result = waitForStarted(shop);
        assertEquals(WithdrawalSucActivity.class.getName(), result.getComponent().getClassName());
        // 10000 coins are sent to the receipt as a withdrawalCount of 1.0, with excMoneyType 1.
        assertEquals(1.0, result.getDoubleExtra("withdrawalCount", 0), 1e-9);
        assertEquals(1, result.getIntExtra("excMoneyType", 0));
        // 25000 - 10000 = 15000, and the server's log of type 3 records -10000.
        assertEquals("15000.00", text(shop, R.id.tv_klbc));
        assertEquals(15000, user.klbc, 1e-9);
        assertEquals(-10000, support.server.propLogs(user, 3).get(0).num, 1e-9);

        // finishing the real-name form posts "do_exchange", which exchanges the selected tile
        EventBus.getInstance().post("do_exchange");
        // The second exchange reuses the tile still selected: 15000 - 10000 = 5000, on the server
        // and in the cached user info as well.
        waitFor("the second exchange", () -> "5000.00".equals(text(shop, R.id.tv_klbc)));
        assertEquals(5000, user.klbc, 1e-9);
        assertEquals(5000, app().getUserInfo().getKlbc(), 1e-9);
    }

    @Test
    public void underOneYuanTheResultButtonPlaysAnAdThenCloses() {
        // An empty consumer signs in with the server's default account.
        signIn(u -> { });
        // 0.3 yuan is under one, so the button reads 确定 and leads to an ad instead of sharing.
        WithdrawalSucActivity result = launch(resultIntent(0.3, 0.3));
        assertEquals("确定", text(result, R.id.tv_sure));
        result.findViewById(R.id.tv_sure).performClick();  // the reward video
        waitFor("the screen to close after the ad", result::isFinishing);

        // These two stored values select the other ad path, which must also close the screen when
        // the ad ends.
        app().putString("channel", "vivo");
        app().putString("version_vivo", "false");
        WithdrawalSucActivity vivo = launch(resultIntent(0.3, 0.3));
        vivo.findViewById(R.id.tv_sure).performClick();  // the full-screen video
        waitFor("the vivo screen to close after the ad", vivo::isFinishing);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReceiptCarriesTheShareQrCode() throws Exception {
        signIn(u -> { });
        // The short share URL is fetched after sign-in; waiting for it makes sure the QR code has
        // something to encode.
        waitFor("the short share URL", () -> !app().getString("wx_erCodeUrl").isEmpty());
        WithdrawalSucActivity result = launch(resultIntent(10, 9.7));
        ShareHelper.getInstance().init(result);  // as the main screen does
        // At 10 yuan the button shares, which writes the receipt image to external storage.
        result.findViewById(R.id.tv_sure).performClick();

        File receipt = new File(Environment.getExternalStorageDirectory(), "qmyl/exchangeSuc.jpg");
        assertTrue(receipt.exists());
        // The QR code read back from the saved image must equal the stored URL.
        assertEquals(app().getString("wx_erCodeUrl"), decodeQr(BitmapFactory.decodeFile(receipt.getPath())));
    }

    @Test
    public void refusalsWithMinusThreeOfferPhoneBinding() {
        // No tel is set, so the server refuses with -3.
        signIn(u -> {
            u.balance = 10.3;
            u.klbc = 25000;
        });
        WithdrawalActivity wallet = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        RecyclerView tiles = wallet.findViewById(R.id.recyclerView_common);
        waitFor("the amount tiles", () -> tiles.getAdapter().getItemCount() == 6);
        // The wallet goes straight to phone binding, with no dialog first.
        wallet.findViewById(R.id.ll_dowithdrawal).performClick();
        assertEquals(BindTelphoneActivity.class.getName(), waitForStarted(wallet).getComponent().getClassName());

        WithdrawKlbcActivity shop = Robolectric.buildActivity(WithdrawKlbcActivity.class).setup().get();
        RecyclerView klbcTiles = shop.findViewById(R.id.recyclerView_common);
        waitFor("the exchange tiles", () -> klbcTiles.getAdapter().getItemCount() == 6);
        shop.findViewById(R.id.ll_dowithdrawal).performClick();
        // The exchange screen asks first, in a dialog.
        waitFor("the binding offer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("提现前需要绑定手机号", dialogText(R.id.txt_Dialogmsg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoTitleDialogOk).performClick();
        assertEquals(BindTelphoneActivity.class.getName(), waitForStarted(shop).getComponent().getClassName());
        // The coins stay at 25000; the refused exchange took nothing. u-w is the id signIn uses.
        assertEquals(25000, support.server.user("u-w").klbc, 1e-9);
    }

    @Test
    public void theCodeRequestStartsTheCountdownAndBindingSavesThePhone() {
        ApiStubServer.User user = signIn(u -> { });
        // The controller is kept so that this first screen can be paused, stopped and destroyed
        // later.
        ActivityController<BindTelphoneActivity> screen = Robolectric.buildActivity(BindTelphoneActivity.class).setup();
        Activity first = screen.get();
        ((EditText) first.findViewById(R.id.et_phone)).setText(PHONE);
        first.findViewById(R.id.tv_getcode).performClick();
        TextView button = first.findViewById(R.id.tv_getcode);
        // After the code request, the button shows a countdown such as digits followed by s and
        // stays disabled.
        waitFor("the countdown", () -> button.getText().toString().matches("\\d+s"));
        assertFalse(button.isEnabled());

        // a reopened screen resumes the countdown for the same number
        screen.pause().stop().destroy();
        BindTelphoneActivity bind = Robolectric.buildActivity(BindTelphoneActivity.class).setup().get();
        // The new instance fills in the number and resumes the countdown, so that state outlives
        // the destroyed activity.
        assertEquals(PHONE, text(bind, R.id.et_phone));
        TextView resumed = bind.findViewById(R.id.tv_getcode);
        waitFor("the resumed countdown", () -> resumed.getText().toString().matches("\\d+s"));
        assertFalse(resumed.isEnabled());

        ((EditText) bind.findViewById(R.id.et_code)).setText(WalletRoutes.sentCode(PHONE));
        bind.findViewById(R.id.tv_post).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof BindPhoneSuccessDialog);
        assertEquals(PHONE, user.tel);
        // The bound phone is saved on the server and in the app's cached user info.
        assertEquals(PHONE, app().getUserInfo().getMobile());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        waitFor("the screen to close", bind::isFinishing);
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedBeforeAnyRequest() {
        signIn(u -> { });
        BindTelphoneActivity bind = Robolectric.buildActivity(BindTelphoneActivity.class).setup().get();
        // The phone field is left empty before the click.
        bind.findViewById(R.id.tv_getcode).performClick();
        waitFor("the refusal", () -> "请输入手机号".equals(latestToast()));
        // No users/tel/auth request was made; the refusal happens on the screen alone.
        assertEquals(0, support.server.requestCount("users/tel/auth"));
    }

    @Test
    public void theRecordsScreenListsTheWithdrawalJustMade() throws IOException {
        ApiStubServer.User user = signIn(u -> {
            u.balance = 10.3;
            u.klbc = 5000;
            u.tel = PHONE;
        });
        // Two seeded records of 0.3 yuan each: a coin exchange and then the new-user WeChat
        // withdrawal.
        call(user, "userOrder/withdraws/klbc", "wdType=0&wId=k3000");
        call(user, "userOrder/withdraws/new", "wdType=0&amountId=new");
        WithdrawalActivity wallet = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        // text_other opens the records screen.
        wallet.findViewById(R.id.text_other).performClick();
        RecordOfInComeActivity records = launch(waitForStarted(wallet));

        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitFor("the records", () -> list.getAdapter().getItemCount() == 3);  // two rows and the footer
        // Newest first, so the later WeChat withdrawal heads the list, with both records still
        // under review.
        assertEquals(asList("微信提现", "-0.3元", "审核中", "龙币兑换", "-0.3元", "审核中"),
                rows(list, R.id.tv_title, R.id.tvAddMoney, R.id.tv_status));
    }

    @Test
    public void theRecordsPageThroughTwentyAtATime() throws IOException {
        ApiStubServer.User user = signIn(u -> {
            // 21 exchanges of 3000 coins each: one more than a page.
            u.klbc = 21 * 3000;
            u.tel = PHONE;
        });
        for (int i = 0; i < 21; i++) call(user, "userOrder/withdraws/klbc", "wdType=0&wId=k3000");
        RecordOfInComeActivity records = Robolectric.buildActivity(RecordOfInComeActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 21);  // 20 rows and the footer
        View footer = footer(list);
        // The footer's loading indicator shows while more pages may come.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.root_loading).getVisibility());

        // Scrolling to the top and laying out first gives the list measured rows, so the long
        // scroll reaches the last row and asks for the next page.
        list.scrollToPosition(0);
        layOut(list);
        list.scrollBy(0, 100_000);  // down to the last row
        // Page 2 carries the 21st record: 21 rows plus the footer make 22.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 22);
        // A short page ends paging: a toast, the indicator hidden, the end text in the footer, and
        // exactly two list requests.
        assertEquals("没有更多数据了", latestToast());
        assertEquals(View.GONE, footer.findViewById(R.id.root_loading).getVisibility());
        assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.tv_footer)).getText().toString());
        assertEquals(2, support.server.requestCount("users/rvnExpd/list"));
    }

    @Test
    public void aRefreshThatFindsNoRecordsEmptiesTheList() throws IOException {
        ApiStubServer.User user = signIn(u -> {
            u.klbc = 3000;
            u.tel = PHONE;
        });
        call(user, "userOrder/withdraws/klbc", "wdType=0&wId=k3000");
        RecordOfInComeActivity records = Robolectric.buildActivity(RecordOfInComeActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitFor("the record", () -> list.getAdapter().getItemCount() == 2);  // one row and the footer

        support.server.reset();  // the server's records are gone
        // Logging in again recreates the user on the cleared server, so the refresh has a session
        // but no records.
        support.logIn("u-w", "小钱");
        records.onRefresh();  // pull to refresh
        waitFor("the empty state", () -> records.findViewById(R.id.list_empty_frame).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());  // the footer alone
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsShowsTheFirstPageOnce() throws Exception {
        ApiStubServer.User user = signIn(u -> {
            u.balance = 10.3;
            u.klbc = 20 * 3000;
            u.tel = PHONE;
        });
        call(user, "userOrder/withdraws/new", "wdType=0&amountId=new");  // the oldest record, on page 2
        // 20 newer exchanges fill page 1 exactly and push the withdrawal onto page 2.
        for (int i = 0; i < 20; i++) call(user, "userOrder/withdraws/klbc", "wdType=0&wId=k3000");
        RecordOfInComeActivity records = Robolectric.buildActivity(RecordOfInComeActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recyclerView);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 21);  // 20 rows and the footer
        list.scrollToPosition(0);
        layOut(list);
        // Runs the posted layout work, so the scroll below sees bound rows.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 100_000);  // down to the last row: the next page is asked for
        shadowOf(Looper.getMainLooper()).idle();  // the scroll's own work
        // Waits until the second list request (page 2) has a reply the app has not yet read, so
        // the refresh starts while that page is still in flight.
        support.awaitUnreadReply("users/rvnExpd/list", 2);

        records.onRefresh();  // pull to refresh
        // The third list request is the refresh.
        waitFor("the first page again", () -> support.server.requestCount("users/rvnExpd/list") == 3
                && list.getVisibility() == View.VISIBLE);
        Thread.sleep(500);  // both replies are in
        AppTestSupport.settle();
        // Once both replies are handled, the list must hold page 1 alone, not page 1 with page 2
        // appended.
        assertEquals(21, list.getAdapter().getItemCount());  // 20 rows and the footer
        list.scrollToPosition(0);
        // The top row is an exchange, not the page-2 withdrawal.
        assertEquals("龙币兑换", rowText(list, 0, R.id.tv_title));
    }

    @Test
    public void anEmptyListAndANetworkErrorShowTheirStates() {
        signIn(u -> { });
        RecordOfInComeActivity empty = Robolectric.buildActivity(RecordOfInComeActivity.class).setup().get();
        waitFor("the empty state", () -> empty.findViewById(R.id.list_empty_frame).getVisibility() == View.VISIBLE);
        // With no records, the empty frame shows 暂无数据.
        assertEquals("暂无数据", text(empty, R.id.tv_empty));

        // The current host is saved so it can be put back at the end.
        String host = ConfigHelper.getValue(ConfigKeys.API_HOST);
        ConfigHelper.getConfig().setApiHost("http://127.0.0.1:1");  // nothing answers there
        RecordOfInComeActivity offline = Robolectric.buildActivity(RecordOfInComeActivity.class).setup().get();
        waitFor("the network-error state", () -> "网络不给力，下拉刷新重试".equals(text(offline, R.id.tv_empty)));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.list_empty_frame).getVisibility());
        // Restores the host, so later requests in this process reach the stub again.
        ConfigHelper.getConfig().setApiHost(host);
    }

    // ---- helpers ----

    /**
     * Signs in through the app's login (which creates the server's user), lets the test set the
     * account on the server, then starts the app again so that the splash's login loads it.
     */
    private ApiStubServer.User signIn(Consumer<ApiStubServer.User> account) {
        account.accept(support.logIn("u-w", "小钱"));
        // The second login loads the edited account and returns its user. Both logins use the id
        // u-w, which other tests read back through support.server.user.
        return support.logIn("u-w", "小钱");
    }

    /** Opens the wallet once its tiles are in and chooses Alipay. */
    private static WithdrawalActivity openWalletWithAlipay() {
        WithdrawalActivity wallet = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        View alipay = wallet.findViewById(R.id.ll_excfast_alipay);
        // The Alipay choice appears only after the wallet's data loads, so a click before that
        // would have no effect.
        waitFor("the Alipay choice", () -> alipay.getVisibility() == View.VISIBLE);
        alipay.performClick();
        return wallet;
    }

    /** A server request made as the signed-in user, outside the screens under test. */
    private String call(ApiStubServer.User user, String route, String query) throws IOException {
        // The URL is built by hand with the user's id and token, so the route and the query must
        // already be URL-safe.
        URL url = new URL(support.server.baseUrl() + "/game/api/v1/public/" + route + "?userId=" + user.id
                + "&token=" + user.token + "&" + query);
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            String reply = out.toString("UTF-8");
            // A reply that does not start with code 1 fails the test, with the reply as the
            // message.
            assertTrue(reply, reply.startsWith("{\"code\":1"));
            return reply;
        }
    }

    private static Intent resultIntent(double amount, double actual) {
        // excType 0 and the two amounts let a test open the receipt without making a real
        // withdrawal.
        return new Intent(app(), WithdrawalSucActivity.class)
                .putExtra("withdrawalCount", amount).putExtra("actualAmount", actual).putExtra("excType", 0);
    }

    private static String dialogText(int id) {
        // Reads from the most recently shown dialog, so it must be called only after the dialog in
        // question has appeared.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void layOut(RecyclerView list) {
        // A fixed 480×800 layout makes the RecyclerView bind the rows in view. Without it, no view
        // holders exist for the helpers below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The list's last row (its footer), scrolled into view. */
    private static View footer(RecyclerView list) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // last position is scrolled to and laid out first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list);
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    private static void clickRow(RecyclerView list, int position) {
        // Laying out first makes the holder at the position exist before it is clicked.
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        layOut(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The texts of the given views in each data row, row by row (rows without them are skipped). */
    private static List<String> rows(RecyclerView list, int... ids) {
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Holders that are null (off screen) and rows without the first id (headers or the
            // footer) are skipped. The first id decides for the whole row.
            if (h == null || h.itemView.findViewById(ids[0]) == null) continue;
            for (int id : ids) out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> asList(String... values) {
        // List equality compares elements in order, so this list can be compared with the
        // ArrayList that rows() returns.
        return java.util.Arrays.asList(values);
    }
}

/*
 * Tests the team features: the income tab's invite counts and team income, the invite record
 * lists, binding an invite code, the nickname and social forms, and the privacy switches. Each
 * test makes users on support.server by logging in through the splash with a stored referer, so
 * the last login decides whose session the screens show. Screens are built with Robolectric, and
 * their results are awaited with waitFor, settle and waitForText because the answers arrive
 * through the looper. The server's User objects are then checked directly, since the screens write
 * to them through requests.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base2.InviteRecordFragment;
import com.fenlavia.qmykl.bean.RefererInfo;
import com.fenlavia.qmykl.dialog.MasterInfoDialog;
import com.fenlavia.qmykl.dialog.MessageDialog;
import com.fenlavia.qmykl.dialog.ShareDialog;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.ui.income.IncomeFragment;
import com.fenlavia.qmykl.view.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;
import java.util.List;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The team: the income tab, invite records, invite code and the other single-field forms, social info. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /** Logs in through the splash screen as a stored WeChat user would, carrying a referer. */
    private ApiStubServer.User login(String unionid, String referer) {
        // The referer is stored before logIn so that login sends it, making the new user a friend
        // of that id; an empty referer means no inviter.
        app().putString("referer", referer);
        return support.logIn(unionid, "昵称" + unionid);
    }

    private MainActivity openIncomeTab() {
        // The tab's click loads its fragment, and settle runs the queued work before the test
        // reads the views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_income).performClick();
        settle();
        return main;
    }

    @Test
    public void incomeTabShowsTheInviteCountsAndTeamIncome() {
        // a invites b and c directly, b invites d, and b and d are then given a daily ad count of
        // 10 each.
        ApiStubServer.User a = login("u-a", "");
        ApiStubServer.User b = login("u-b", a.id);
        login("u-c", a.id);
        ApiStubServer.User d = login("u-d", b.id);
        b.dailyAdCount = 10;
        d.dailyAdCount = 10;
        // Logging in as u-a last makes a the session the income tab shows.
        login("u-a", "");
        MainActivity main = openIncomeTab();
        assertTrue(shown(ShareDialog.class).isShowing());
        TextView count = main.findViewById(R.id.tv_invitecount);
        TextView total = main.findViewById(R.id.layout_today).findViewById(R.id.tv_total_income);
        // settle runs inside the poll because the figures arrive through the looper; 2 is b and c,
        // and 0.15 is what the server reports for the counts given above.
        waitFor("the figures", () -> {
            settle();
            return "2".equals(count.getText().toString()) && "0.15".equals(total.getText().toString());
        });

        total.performClick();
        // Tapping the total opens AllIncomeDetail, whose tv5 must show the same 0.15 with "元".
        AllIncomeDetail detail = launch(waitForStarted(main));
        waitForText(detail.getWindow().getDecorView(), R.id.tv5, "0.15元");
    }

    /** Taps the list row that holds view. */
    private static void clickRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void inviteRecordsListTheInvitees() {
        ApiStubServer.User a = login("u-a", "");
        ApiStubServer.User b = login("u-b", a.id);
        login("u-c", a.id);
        login("u-d", b.id);
        ApiStubServer.User e = login("u-e", ""), f = login("u-f", "");
        login("u-a", "");
        MainActivity main = openIncomeTab();
        TextView count = main.findViewById(R.id.tv_invitecount);
        waitFor("the invite count", () -> {
            settle();
            return "2".equals(count.getText().toString());
        });
        // After this, b's direct friends are d, e and f, and a's spread friends are those same
        // three, which gives the tab labels and card counts checked below.
        e.referer = f.referer = b.id;   // two spread friends join after the counts were read
        main.findViewById(R.id.ll_invite).performClick();
        InviteRecordActivity records = launch(waitForStarted(main));
        waitForText(records.getWindow().getDecorView(), R.id.tab_content_text, "扩散好友(3)");
        waitForText(records.getWindow().getDecorView(), R.id.tab_content_text, "直邀好友(2)");
        waitForText(records.getWindow().getDecorView(), R.id.tvNick, "昵称u-c");
        // waitForText returns the view holding the text, so the row with b's nickname is tapped to
        // open b's card.
        clickRow(waitForText(records.getWindow().getDecorView(), R.id.tvNick, "昵称u-b"));
        Dialog card = shown(MasterInfoDialog.class);
        assertEquals("昵称u-b", text(card.getWindow().getDecorView(), R.id.tv_shifu_nike));
        waitFor("the friend's counts", () -> "直邀好友:3   扩散好友:0".equals(text(card.getWindow().getDecorView(), R.id.tv_tudi)));
    }

    @Test
    public void aSummaryWithAnEmptyStageStillShowsTheInviteCount() {
        login("u-a", "");
        // answerNext replaces one reply; a null stageInfo must still leave inviteNum shown as 2.
        support.server.answerNext("users/invite/info/new", "{\"stageInfo\":null,\"inviteNum\":2}");
        MainActivity main = openIncomeTab();
        TextView count = main.findViewById(R.id.tv_invitecount);
        waitFor("the invite count", () -> {
            settle();
            return "2".equals(count.getText().toString());
        });
    }

    /** A friend who signs up with the inviter's id (the server's login, outside the screens under test). */
    private void signUp(String unionid, String inviterId) throws IOException {
        // Opening and closing the stream sends the GET, so the friend exists on the server, and
        // discards the reply.
        new URL(support.server.baseUrl() + "/game/api/v1/public/users/login/visitor?unionid=" + unionid
                + "&nickname=" + unionid + "&referer=" + inviterId).openStream().close();
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsShowsTheFreshFirstPageAlone() throws IOException {
        ApiStubServer.User a = login("u-a", "");
        // 21 friends make one full page of 20 plus a second page of one.
        for (int i = 1; i <= 21; i++) signUp("f" + i, a.id);
        InviteRecordActivity records = Robolectric.buildActivity(InviteRecordActivity.class).setup().get();
        InviteRecordFragment direct = null;
        int tabs = 0;  // each record tab made asks for its first page
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof InviteRecordFragment) tabs++;
            // The tab whose "type" argument is 0 is the direct-friends list whose rows are
            // checked.
            if (f instanceof InviteRecordFragment && f.getArguments().getInt("type") == 0) direct = (InviteRecordFragment) f;
        }
        // The count is copied into a final local so the lambda below can use it.
        int asked = tabs;
        RecyclerView list = direct.getView().findViewById(R.id.recyclerView);
        List<?> rows = ((HeaderFooterAdapter<?>) list.getAdapter()).getData();
        // The first pages are in when the list holds 20 rows and the server has seen one list
        // request per tab.
        waitFor("the first pages", () -> rows.size() == 20 && support.server.requestCount("users/invite/list") == asked);

        support.refreshWhileTheNextPageLoads(direct.getView(), direct, "users/invite/list", asked);
        // Still 20 rows with f1 first: the refreshed first page replaced the list instead of
        // taking the second page's row on top.
        assertEquals(20, rows.size());
        assertEquals("f1", ((RefererInfo) rows.get(0)).nickname);
    }

    private InputInviteCodeActivity openInviteCodeForm(MainActivity main) {
        TextView contact = main.findViewById(R.id.tv_contact);
        // The button reads "填写邀请码" while no inviter is bound and "联系Ta" after one is.
        waitFor("the invite-code button", () -> "填写邀请码".equals(contact.getText().toString()));
        contact.performClick();
        return launch(waitForStarted(main));
    }

    private static void submit(InputInviteCodeActivity form, String value) {
        ((EditText) form.findViewById(R.id.et_name)).setText(value);
        form.findViewById(R.id.tv_post).performClick();
    }

    @Test
    public void bindingAnInviteCodeShowsTheInviterCard() {
        ApiStubServer.User a = login("u-a", "");
        ApiStubServer.User b = login("u-b", "");
        MainActivity main = openIncomeTab();
        InputInviteCodeActivity form = openInviteCodeForm(main);
        // b binds a's code: a success dialog shows and the server sets b's referer to a's id.
        submit(form, a.ivtCode);
        Dialog done = shown(MessageDialog.class);
        assertEquals("邀请码设置成功", text(done.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(a.id, b.referer);
        done.findViewById(R.id.tv_cancel).performClick();
        waitFor("the form to close", form::isFinishing);

        // onRefresh is called directly so the tab reloads and shows the new inviter.
        incomeFragment(main).onRefresh();
        TextView contact = main.findViewById(R.id.tv_contact);
        waitFor("the inviter card", () -> "联系Ta".equals(contact.getText().toString()));
        contact.performClick();
        assertEquals("昵称u-a", text(shown(MasterInfoDialog.class).getWindow().getDecorView(), R.id.tv_shifu_nike));
    }

    private static IncomeFragment incomeFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IncomeFragment) return (IncomeFragment) f;
        }
        // Reaching here means MainActivity holds no IncomeFragment.
        throw new AssertionError("no income tab");
    }

    @Test
    public void anEmptyInviteCodeIsRefusedBeforeAnyRequest() {
        login("u-b", "");
        InputInviteCodeActivity form = openInviteCodeForm(openIncomeTab());
        // A blank code is refused with a toast before any bindReferer request goes out.
        submit(form, "  ");
        waitFor("the refusal", () -> "信息输入有误".equals(latestToast()));
        assertEquals(0, support.server.requestCount("users/bindReferer"));
    }

    @Test
    public void aBindingRefusedByTheServerShowsItsMessage() {
        ApiStubServer.User b = login("u-b", "");
        InputInviteCodeActivity form = openInviteCodeForm(openIncomeTab());
        // b's own code is refused by the server, whose message shows as a toast; the referer stays
        // empty and the form stays open.
        submit(form, b.ivtCode);
        waitFor("the server's message", () -> "不能填写自己或好友的邀请码".equals(latestToast()));
        assertEquals("", b.referer);
        assertFalse(form.isFinishing());
    }

    @Test
    public void aNicknameChangeIsShownOnReturn() {
        ApiStubServer.User a = login("u-a", "");
        PersonalActivity settings = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The settings row titled "昵称" opens the same InputInviteCodeActivity form, filled with
        // the current nickname.
        clickRow(waitForText(settings.getWindow().getDecorView(), R.id.tvTitle, "昵称"));
        InputInviteCodeActivity form = launch(waitForStarted(settings));
        assertEquals("昵称u-a", text(form.getWindow().getDecorView(), R.id.et_name));
        submit(form, "龙骑士");
        shown(MessageDialog.class).findViewById(R.id.tv_cancel).performClick();
        waitFor("the form to close", form::isFinishing);
        assertEquals("龙骑士", a.nickname);
        // find must locate a tv_right showing the new nickname once the settings screen is back.
        assertNotNull(find(settings.getWindow().getDecorView(), R.id.tv_right, "龙骑士"));
    }

    @Test
    public void aMessageWithoutContentShowsItsTitleAlone() {
        // A null content hides tv_content and leaves the title alone.
        MessageDialog dialog = new MessageDialog(Robolectric.buildActivity(Activity.class).setup().get(), "提示", null);
        dialog.show();
        assertEquals("提示", text(dialog.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_content).getVisibility());
    }

    @Test
    public void savedWeChatAndQqAreShownWhenTheScreenReopens() {
        ApiStubServer.User a = login("u-a", "");
        SocialInfoActivity social = Robolectric.buildActivity(SocialInfoActivity.class).setup().get();
        ((EditText) social.findViewById(R.id.et_name)).setText("wx-long");
        ((EditText) social.findViewById(R.id.et_number)).setText("123456");
        // Saving sends both fields to the server; a new screen then reads them back, which shows
        // they were kept rather than held by the first screen.
        social.findViewById(R.id.tv_post).performClick();
        shown(MessageDialog.class).findViewById(R.id.tv_cancel).performClick();
        waitFor("the screen to close", social::isFinishing);
        assertEquals("wx-long", a.wx);
        assertEquals("123456", a.qq);

        SocialInfoActivity again = Robolectric.buildActivity(SocialInfoActivity.class).setup().get();
        assertEquals("wx-long", text(again.getWindow().getDecorView(), R.id.et_name));
        assertEquals("123456", text(again.getWindow().getDecorView(), R.id.et_number));
    }

    @Test
    public void aPrivacySwitchIsSentAndKept() {
        ApiStubServer.User a = login("u-a", "");
        SocialPrivacyActivity privacy = Robolectric.buildActivity(SocialPrivacyActivity.class).setup().get();
        // Turning on the direct-friends switch stores inviteVisible 1 locally and on the server
        // while refererVisible stays 0.
        switchOf(privacy, "我的直邀好友可见").performClick();
        waitFor("the stored switch", () -> app().getUserInfo().getInviteVisible() == 1);
        assertEquals(1, a.inviteVisible);
        assertEquals(0, a.refererVisible);

        SocialPrivacyActivity again = Robolectric.buildActivity(SocialPrivacyActivity.class).setup().get();
        assertTrue(switchOf(again, "我的直邀好友可见").isChecked());
    }

    private static SwitchButton switchOf(ActBase screen, String title) {
        View row = waitForText(screen.getWindow().getDecorView(), R.id.tvTitle, title);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row.findViewById(R.id.sb_taobao);
    }
}

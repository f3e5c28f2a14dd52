/*
 * Tests for the daily draw. They open the screens through real clicks and record every activity
 * they start in opened, so that @After can finish it. The helpers build on one another: loginWith
 * sets tickets and watched ads on the server user, openList waits for the three seeded issues,
 * openDetail taps an issue and launches the screen it asked for, and bet walks the bet dialog.
 * Issues sit at list positions 1 to 3, and the record tab's rows are also read from position 1.
 * The class's own text() helper binds a list's first row before searching it.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.ui.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.ApiStubServer;
import stubserver.DrawRoutes;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static com.fenlavia.qmykl.AppTestSupport.list;
import static com.fenlavia.qmykl.AppTestSupport.rows;
import static com.fenlavia.qmykl.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily draw (天天夺龙): the issue list, an issue's detail with betting, the lucky-code
 * calculation and the user's entries. The stand-in seeds an open issue (row 1), one drawn an hour
 * ago (row 2) and one that ended with nobody in it (row 3).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /**
     * Activities still running at the end of a test. Any screen left out of this list is not
     * finished.
     */
    private final List<Activity> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (Activity a : opened) a.finish();   // stops the detail's countdown timers
    }

    /** The user with the given tickets and ads watched today, signed in again so the app loads them. */
    private ApiStubServer.User loginWith(int tickets, int ads) {
        ApiStubServer.User user = support.logIn("u-8", "小龙");
        user.treasureNum = tickets;
        user.dailyAdCount = ads;
        // The second login makes the app load the changed fields. Tests read the returned user
        // after a bet to see the server's ticket count.
        return support.logIn("u-8", "小龙");
    }

    private DailyGetGiftActivity openList() {
        DailyGetGiftActivity list = Robolectric.buildActivity(DailyGetGiftActivity.class).setup().get();
        opened.add(list);
        // Three issues are seeded, so three rows mean the list reply has been bound.
        waitFor("the issues", () -> rows(list) == 3);
        return list;
    }

    /** Taps the list's row (1 = the open issue) and starts the detail screen it asks for. */
    private DailyGetGiftDetailActivity openDetail(DailyGetGiftActivity list, int row) {
        row(list(list), row).performClick();
        // waitForStarted waits for the tapped row to queue its intent, and launch then builds the
        // detail from that intent.
        DailyGetGiftDetailActivity detail = launch(waitForStarted(list));
        opened.add(detail);
        // The detail counts as loaded only once the record request has reached the server and the
        // list is visible, so bets never run against an empty screen.
        waitFor("the detail", () -> support.server.requestCount("treasure/record/list") > 0
                && list(detail).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps "立即参与", picks the bet dialog's option at position (0 = 1张, 1 = 5张) and confirms. */
    private Dialog bet(DailyGetGiftDetailActivity detail, int option) {
        detail.findViewById(R.id.img_touzhu).performClick();
        // The dialog is taken straight after the tap, so it has to be shown synchronously by the
        // click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.recyclerView), option).performClick();
        dialog.findViewById(R.id.tv_do).performClick();
        return dialog;
    }

    @Test
    public void theListShowsTheIssuesWithTheirStates() {
        support.logIn("u-8", "小龙");
        DailyGetGiftActivity list = openList();
        // Each row's expected state, joined count and remaining count. Only the open issue shows a
        // remaining count, and the issue drawn an hour ago has 62 entries.
        String[][] expected = {{"可参与", "已参与0", "剩余100"}, {"已结束", "已参与62", null}, {"已结束", "已参与0", null}};
        for (int i = 0; i < 3; i++) {
            View row = row(list(list), i + 1);
            assertEquals(expected[i][0], text(row, R.id.tv_state));
            assertEquals("一天分红龙", text(row, R.id.tv_title));
            assertEquals(expected[i][1], text(row, R.id.tv_hasjoin));
            if (expected[i][2] != null) assertEquals(expected[i][2], text(row, R.id.tv_left));
        }
        // The drawn issue's number is the date and hour of one hour ago, so a run at 14:xx expects
        // an issue number ending in -13.
        String hour = new SimpleDateFormat("yyyyMMdd-HH").format(System.currentTimeMillis() - 3600_000L);
        assertEquals("期号: " + hour, text(row(list(list), 2), R.id.tv_issuenum));

        // The empty ended issue gives a toast and opens no screen.
        row(list(list), 3).performClick();
        waitFor("the toast", () -> "本期无人参与".equals(latestToast()));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aBetRaisesTheCountAndAppearsInTheEntries() {
        // 10 tickets, and exactly the required number of ads, so the bet is allowed.
        ApiStubServer.User user = loginWith(10, DrawRoutes.LIMIT_AD_COUNT);
        DailyGetGiftActivity list = openList();
        DailyGetGiftDetailActivity detail = openDetail(list, 1);
        assertTrue(text(list(detail), R.id.tv_timer).startsWith("夺龙倒计时:"));

        // A bet of 5 tickets out of 10 leaves 5, both on the server and in the app's cached user.
        Dialog dialog = bet(detail, 1);   // 5张
        waitFor("the bet's reply", () -> "参与成功，等待开奖".equals(text(dialog.getWindow().getDecorView(), R.id.tv_message)));
        assertEquals(5, user.treasureNum);
        assertEquals(5, app().getUserInfo().getTreasureNum());
        // The header shows joined / total, so 5 / 100 after one 5-ticket bet.
        waitFor("the new count", () -> "5 / 100".equals(text(list(detail), R.id.tv_left)));
        // The list row behind the detail is refreshed too, without being reopened.
        assertEquals("已参与5", text(row(list(list), 1), R.id.tv_hasjoin));
        waitFor("the record", () -> rows(detail) == 1);
        assertEquals("5张", text(row(list(detail), 1), R.id.tv_zhushu));

        list.findViewById(R.id.text_other).performClick();
        DailyGiftJoinRecordActivity entries = launch(waitForStarted(list));
        opened.add(entries);
        waitFor("the entries", () -> rows(entries) == 1);
        View entry = row(list(entries), 0);
        assertEquals("夺龙中", text(entry, R.id.tv_title));
        assertEquals("等待开奖", text(entry, R.id.tv_state));
        // substring(4) drops the four characters of "期号: ", because the entry shows the bare issue
        // number.
        assertEquals(text(row(list(list), 1), R.id.tv_issuenum).substring(4), text(entry, R.id.tv_issuenum));
    }

    @Test
    public void theCalculationShowsTheFiguresBehindTheLuckyCode() {
        support.logIn("u-8", "小龙");
        DailyGetGiftDetailActivity detail = openDetail(openList(), 2);
        waitFor("the winner", () -> detail.findViewById(R.id.view_result).getVisibility() == View.VISIBLE
                && rows(detail) == 3);
        String winnerCode = text(list(detail), R.id.tv_resultcode).replace("幸运夺龙码: ", "");
        // the times the record tab shows, newest first, turned into HHmmssSSS for the last 50 tickets
        long sum = 0;
        int left = 50;
        for (int i = 1; i <= 3; i++) {
            View record = row(list(detail), i);
            int tickets = Integer.parseInt(text(record, R.id.tv_zhushu).replace("张", ""));
            String time = text(record, R.id.tv_time);
            // substring(11) drops the date and the space, and stripping ':' and '.' turns
            // 12:34:56.789 into 123456789.
            sum += Math.min(left, tickets) * Long.parseLong(time.substring(11).replaceAll("[:.]", ""));
            left -= Math.min(left, tickets);
        }

        detail.findViewById(R.id.view_result).performClick();
        DailyGiftCodeInfoActivity info = launch(waitForStarted(detail));
        waitFor("the figures", () -> rows(info) == 4);
        assertEquals("后50张参与时间转化求和", text(row(list(info), 1), R.id.tv_title));
        assertEquals(String.valueOf(sum), text(row(list(info), 1), R.id.tv_value));
        assertEquals("62", text(row(list(info), 2), R.id.tv_value));
        // Lucky code = sum mod 62 + 1, so it always lies between 1 and 62.
        assertEquals(String.valueOf(sum % 62 + 1), text(row(list(info), 3), R.id.tv_value));
        assertEquals(winnerCode, text(row(list(info), 3), R.id.tv_value));
        assertEquals(String.valueOf(sum), text(list(info), R.id.tv_totallast50));
        assertEquals("62 + 1", text(list(info), R.id.tv_totaljoincount));
        assertEquals(winnerCode, text(list(info), R.id.tv_luckynumber));
    }

    @Test
    public void claimingAWonEntryHandsItsAwardIdToTheGame() {
        loginWith(1, DrawRoutes.LIMIT_AD_COUNT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mine tab is selected first, so the claim is seen to switch back to home.
        main.findViewById(R.id.tab_mine).performClick();
        DailyGetGiftActivity list = openList();
        DailyGetGiftDetailActivity detail = openDetail(list, 1);
        Dialog dialog = bet(detail, 0);
        waitFor("the bet's reply", () -> "参与成功，等待开奖".equals(text(dialog.getWindow().getDecorView(), R.id.tv_message)));
        // DrawRoutes.drawNow() draws the open issue at once, so the single 1-ticket bet wins.
        DrawRoutes.drawNow();   // the open issue's time comes; its only player wins

        list.findViewById(R.id.text_other).performClick();
        DailyGiftJoinRecordActivity entries = launch(waitForStarted(list));
        waitFor("the entries", () -> rows(entries) == 1);
        View entry = row(list(entries), 0);
        assertEquals("已中奖", text(entry, R.id.tv_title));
        entry.findViewById(R.id.tv_state).performClick();

        // Claiming closes all three draw screens, selects the home tab and stores 0 as tab_index.
        assertTrue(entries.isFinishing() && detail.isFinishing() && list.isFinishing());
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertEquals(0, app().getInt("tab_index"));
        // Running the main looper lets the posted call to the game execute. It is logged under the
        // cocos tag and carries the award id, which starts with A.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("cocos").stream().anyMatch(log -> log.msg.matches(
                "window\\[\"cc\\.native\"]\\.nativeCallBack\\(\\{\"type\":\"treasure_award\",\"treasureAwardId\":\"A.+\"}\\)")));
    }

    @Test
    public void aBetOutsideTheAllowedHoursIsRefused() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The allowed window is moved to the next hour only, for example 0 to 1 when the test runs
        // during hour 23.
        DrawRoutes.setHours((hour + 1) % 24, (hour + 1) % 24 + 1);   // only the next hour
        loginWith(10, DrawRoutes.LIMIT_AD_COUNT);
        DailyGetGiftDetailActivity detail = openDetail(openList(), 1);
        detail.findViewById(R.id.img_touzhu).performClick();
        waitFor("the toast", () -> "该时段不能参与".equals(latestToast()));
        // A refused tap shows a toast only: no dialog is shown and no bet request is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, support.server.requestCount("treasure/bet"));
    }

    @Test
    public void aBetWithoutEnoughWatchedAdsIsRefused() {
        // Two ads short of the limit, so the dialog asks for 2 more videos and the server keeps
        // all 10 tickets.
        loginWith(10, DrawRoutes.LIMIT_AD_COUNT - 2);
        Dialog dialog = bet(openDetail(openList(), 1), 0);
        assertEquals("再看2次视频可参与", text(dialog.getWindow().getDecorView(), R.id.tv_message));
        assertEquals(0, support.server.requestCount("treasure/bet"));
        assertEquals(10, support.server.user("u-8").treasureNum);
    }

    private static String text(View parent, int id) {
        // Fetching row 0 binds the list's first row, where the header fields such as tv_timer,
        // tv_left and tv_resultcode live. findViewById then returns the first match in the tree.
        if (parent instanceof RecyclerView) row((RecyclerView) parent, 0);
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

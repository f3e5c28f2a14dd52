/*
 * Robolectric tests for the dividend-dragon screens: each test logs a user in against the API stub
 * kept by the shared rule, seeds dragons through DragonRoutes with grant times set back from now,
 * then builds a screen and polls its views with waitFor until the asynchronous replies have been
 * bound. Rows are read through list, row and text. Navigation is checked by reading the intent
 * that the click queued on the shadow activity, and launching it when the next screen also has to
 * be inspected.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;

import stubserver.ApiStubServer;
import stubserver.DragonRoutes;

import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.list;
import static com.fenlavia.qmykl.AppTestSupport.rows;
import static com.fenlavia.qmykl.AppTestSupport.row;
import static com.fenlavia.qmykl.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dividend dragons (分红龙): the overview, the guaranteed-dragon progress, the explainer and
 * the holders / winners record. Each dragon earns 0.125 yuan a full day held.
 */
@RunWith(RobolectricTestRunner.class)
public class DragonTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh rule: its own
     * stub server, login state and helpers.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /**
     * Milliseconds in one day, used to set grant times back in whole days.
     */
    private static final long DAY = 24 * 3600_000L;

    /** A permanent dragon got 3 days ago, a 7-day one got 2 days ago and a 1-day one that ended. */
    private ApiStubServer.User loginWithThreeDragons() {
        ApiStubServer.User user = support.logIn("u-9", "小龙");
        long now = System.currentTimeMillis();
        // The three grant times produce the totals checked later: 3 full days on the permanent
        // dragon and 2 on the 7-day one, plus 1 on the ended one, is 6 days × 0.125 = 0.75 yuan.
        DragonRoutes.grant(user, 3, 1, now - 5 * DAY);
        DragonRoutes.grant(user, 2, 0, now - 3 * DAY);
        DragonRoutes.grant(user, 1, 7, now - 2 * DAY);
        return user;
    }

    @Test
    public void theOverviewShowsTheBonusesAndDragonsHeld() {
        loginWithThreeDragons();
        FHLIntroduceActivity overview = Robolectric.buildActivity(FHLIntroduceActivity.class).setup().get();
        // Three dragons were granted but only 2 are counted, because the ended one drops out of
        // the count.
        waitFor("the dragons", () -> "2只".equals(text(overview, R.id.tv_fhlCount)));
        waitFor("the bonuses", () -> "0.75元".equals(text(overview, R.id.tv_fh_all)));
        // Only the two live dragons earn today: 2 × 0.125 = 0.25.
        assertEquals("0.25元", text(overview, R.id.tv_fh_today));
        // The per-dragon 0.125 is shown cut to two decimals, so the screen reads 0.12.
        assertEquals("今日每只分红0.12元", text(overview, R.id.tv_fhlincome));
        assertTrue(text(overview, R.id.tv_tip).matches("恭喜 小龙 于.* 获得一只7天限时分红龙"));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.rl_hasfhl).getVisibility());

        // Row 0 is fetched once before the clock moves, so the row whose countdown is read below
        // is already bound.
        row(list(overview), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the countdown ticks
        // The 7-day dragon was granted 2 days ago and has 5 days left. After one idle second it
        // reads 4天23:59 plus some seconds, which are left open because real time also passes
        // between the grant and this check.
        assertTrue(text(row(list(overview), 0), R.id.tv_time).matches("4天23:59:\\d\\d"));
        assertEquals("已结束", text(row(list(overview), 1), R.id.tv_time));
        assertEquals("0.12元", text(row(list(overview), 1), R.id.tv_fenhongzhong));
    }

    @Test
    public void theOverviewOpensTheOtherThreeScreens() {
        // No dragons are granted here, because only the navigation is checked.
        support.logIn("u-9", "小龙");
        FHLIntroduceActivity overview = Robolectric.buildActivity(FHLIntroduceActivity.class).setup().get();
        overview.findViewById(R.id.tv_fhljiasu).performClick();
        // started() takes the next queued intent, so each check sees only the screen opened by the
        // click just before it.
        assertEquals(FHLMustgetActivity.class.getName(), started(overview));
        overview.findViewById(R.id.rl_fhl).performClick();
        assertEquals(FhlRecordActivity.class.getName(), started(overview));
        overview.findViewById(R.id.text_other).performClick();
        Intent more = shadowOf(overview).getNextStartedActivity();
        assertEquals(FhlMoreActivity.class.getName(), more.getComponent().getClassName());
        // The explainer is built from the queued intent, so it starts with the extras the overview
        // put on it.
        FhlMoreActivity explainer = launch(more);
        assertEquals(3, rows(explainer));
        assertEquals("什么是分红龙?", text(row(list(explainer), 0), R.id.tv_title));
    }

    @Test
    public void theProgressPieGetsTheFourPartsOfTheReply() {
        ApiStubServer.User friendsFriend = support.logIn("u-c", "丙");
        ApiStubServer.User friend = support.logIn("u-b", "乙");
        // 甲 logs in last and so is the signed-in user when the screen opens. 乙 and 丙 are then
        // linked into 甲's invite chain through referer.
        ApiStubServer.User user = support.logIn("u-a", "甲");
        friend.referer = user.id;
        friendsFriend.referer = friend.id;
        user.adCount = 150;
        user.lv = 37;
        FHLMustgetActivity progress = Robolectric.buildActivity(FHLMustgetActivity.class).setup().get();
        // 39% is the sum of the four parts checked below: 3 (one direct invite) + 15 (150 ads) + 1
        // (one friend's invite) + 20 (level 37). The screen shows it with three decimals.
        waitFor("the progress", () -> "39.000%".equals(text(progress, R.id.tv_quanqiufenkonglong)));
        assertEquals(39, ((ProgressBar) progress.findViewById(R.id.progress_quanqiu)).getProgress());
        // Half a second of main-looper time passes before the pie's private percents field is read
        // through reflection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        float[] parts = ReflectionHelpers.getField(progress.findViewById(R.id.fhlView), "percents");
        // invites 3%, ads 15%, friends' invites 1%, dragon level 20%
        assertArrayEquals(new float[]{3, 15, 1, 20}, parts, 0f);
    }

    @Test
    public void theRecordListsHoldersAndItsRightButtonTheWinners() {
        // The time is taken before login, so the oldest record's minute is either this one or the
        // minute recomputed at the check, if the clock turned in between.
        long before = System.currentTimeMillis() - 5 * DAY;  // the oldest record is made five days back at login
        loginWithThreeDragons();
        FhlRecordActivity holders = Robolectric.buildActivity(FhlRecordActivity.class).setup().get();
        // Two holders are listed for the three grants, because the ended dragon is not a holder.
        waitFor("the holders", () -> rows(holders) == 2);
        // Expected newest first: the 7-day dragon granted 2 days ago, then the permanent one
        // granted 3 days ago.
        String[][] expected = {{"一周分红龙", "转盘抽取"}, {"永久分红龙", "37级龙合成"}};
        for (int i = 0; i < 2; i++) {
            View row = row(list(holders), i);
            assertEquals("小龙", text(row, R.id.tv_nick));
            assertEquals(expected[i][0], text(row, R.id.tv_fhltype));
            assertEquals(expected[i][1], text(row, R.id.tv_count));
            assertEquals("0.12元", text(row, R.id.tv_point));
        }

        holders.findViewById(R.id.text_other).performClick();
        // The same record activity opens again, this time in winners mode, from the intent the
        // right button queued.
        FhlRecordActivity winners = launch(shadowOf(holders).getNextStartedActivity());
        assertEquals("分红龙获得者", text(winners, R.id.txt_title));
        // All three grants appear as winners, including the ended one, and the oldest is last at
        // position 2.
        waitFor("the winners", () -> rows(winners) == 3);
        View oldest = row(list(winners), 2);
        assertEquals("五龙合成", text(oldest, R.id.tv_count));
        // The pattern puts a line break between the date and the time, as tv_date lays them out.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd\nHH:mm");
        String date = text(oldest, R.id.tv_date);  // a minute may turn while the test runs
        assertTrue(date.startsWith(minute.format(before))
                || date.startsWith(minute.format(System.currentTimeMillis() - 5 * DAY)));
        // Winner rows hide the points field that holder rows show.
        assertEquals(View.GONE, oldest.findViewById(R.id.tv_point).getVisibility());
    }

    @Test
    public void noLimitedDragonsShowTheEmptyLayout() {
        // A single dragon granted just now: the screen must switch to the empty layout yet still
        // count that dragon.
        DragonRoutes.grant(support.logIn("u-9", "小龙"), 4, 0, System.currentTimeMillis());
        FHLIntroduceActivity overview = Robolectric.buildActivity(FHLIntroduceActivity.class).setup().get();
        waitFor("the empty layout", () -> overview.findViewById(R.id.ll_nofhl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, overview.findViewById(R.id.rl_hasfhl).getVisibility());
        assertEquals("1只", text(overview, R.id.tv_fhlCount));
    }

    /**
     * Takes the next intent the activity queued and returns its target class name. The intent is
     * used up, so calling again reads the following start, and a missing start ends in a
     * NullPointerException.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

}

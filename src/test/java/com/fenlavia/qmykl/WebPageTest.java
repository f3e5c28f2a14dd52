/*
 * Robolectric tests of ActXHJ, the in-app web page, driven entirely by the extras of the intent
 * that starts it: loadurl, title, rightText and countdownTime. open points any intent at ActXHJ
 * and runs it through setup, so each test starts from a created and resumed page. The tests then
 * read the title view, the URL last loaded into the embedded WebView, where the right-hand text
 * button leads, and the countdown. The countdown is observed through its on-screen text, an
 * update_working_finish event on EventBus, and the toast shown when the page is left early.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page: extras, the right-hand button and the browsing countdown. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    private static final String PAGE = "http://cdn.portal.example/help.html";

    /**
     * setClass overwrites whatever component the intent already names, so an intent recorded as
     * started by another activity can be passed in unchanged; setup runs create, start and resume
     * before the page is returned.
     */
    private ActivityController<ActXHJ> open(Intent intent) {
        return Robolectric.buildActivity(ActXHJ.class, intent.setClass(app(), ActXHJ.class)).setup();
    }

    @Test
    public void showsTheTitleAndLoadsTheUrlOfItsExtras() {
        ActXHJ page = open(new Intent().putExtra("loadurl", PAGE).putExtra("title", "帮助中心")).get();
        assertEquals("帮助中心", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        // The webView id names a container, and its first child is read as the real android
        // WebView, so the page must add that view as child 0 for the shadow's last loaded URL to
        // be found.
        ViewGroup x5 = page.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf((android.webkit.WebView) x5.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void closeFinishesWithTheDefaultResult() {
        // With no rightText extra the button keeps its default label, and finishing without a
        // setResult call leaves Activity's default RESULT_CANCELED.
        ActXHJ page = open(new Intent().putExtra("loadurl", PAGE)).get();
        TextView right = page.findViewById(R.id.text_other);
        assertEquals("关闭", right.getText().toString());
        right.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void contactOpensCustomerService() {
        // The same button, labelled 联系客服 through rightText, starts TuiGuangErWeiMaActivity instead
        // of finishing the page.
        ActXHJ page = open(new Intent().putExtra("loadurl", PAGE).putExtra("rightText", "联系客服")).get();
        page.findViewById(R.id.text_other).performClick();
        assertEquals(TuiGuangErWeiMaActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts each update_working_finish event that EventBus delivers, so the waitFor condition
     * below can check the number of deliveries.
     */
    public static class FinishListener {
        int finished;

        @EventSubscribe(tags = "update_working_finish")
        public void onFinish() {
            finished++;
        }
    }

    @Test
    public void theCountdownReportsTheTaskDoneAtZero() {
        FinishListener listener = new FinishListener();
        // The bus comes from getInstance and is shared across tests, so the finally block
        // unregisters the listener even when a wait fails.
        EventBus.getInstance().register(listener);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // startWithCountdown only asks the host to start the page with a 2-second countdown;
            // Robolectric records that intent, and the test launches it itself.
            ActXHJ.startWithCountdown(host, PAGE, 2);
            ActXHJ page = open(shadowOf(host).getNextStartedActivity()).get();
            // The pattern accepts 2 or 1 because the countdown may already have ticked once before
            // the text is read.
            waitFor("the countdown text", () -> ((TextView) page.findViewById(R.id.tvAdListDesc)).getText()
                    .toString().matches("当前页面浏览[12]秒，即可获得奖励"));
            // Waiting for exactly 1 also checks that the event is posted once at zero and not on
            // every tick.
            waitFor("the finish event", () -> listener.finished == 1);
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }

    @Test
    public void leavingBeforeTheCountdownEndsSaysHowLongToStay() {
        ActivityController<ActXHJ> page = open(new Intent().putExtra("loadurl", PAGE).putExtra("countdownTime", 30));
        // Tearing the page down right after setup ends the visit with the 30-second countdown
        // unfinished, which must raise the reminder toast naming 30 seconds.
        page.pause().stop().destroy();
        waitFor("the toast", () -> "观看30秒才能领取奖励".equals(latestToast()));
    }
}

/*
 * Tests push handling by starting MyPushIntentService with a message, reading the notification it
 * posts, sending that notification's content intent and checking which screen starts. push builds
 * the message and returns the newest notification, tap fires it and returns the next started
 * activity, and launch from AppTestSupport turns that intent into a running screen. The three
 * tests cover an invite message, a web-page message and a plain one.
 */
package com.fenlavia.qmykl;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenlavia.qmykl.server.MyPushIntentService;
import com.fenlavia.qmykl.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the notifications they post and where a tap on one leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /** Delivers a message as the push service would and returns the notification it posted. */
    private Notification push(String title, String text, String custom) throws JSONException {
        // custom is kept as a JSON string inside body, and body is wrapped under an outer "body"
        // key and serialized into the intent's "body" extra.
        JSONObject body = new JSONObject().put("title", title).put("text", text).put("custom", custom);
        Intent message = new Intent(app(), MyPushIntentService.class)
                .putExtra("body", new JSONObject().put("body", body).toString());
        // startCommand runs onStartCommand with flags 0 and start id 1, as if the system had
        // delivered the message.
        Robolectric.buildService(MyPushIntentService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // The newest notification is the last in the list; with nothing posted, get(-1) throws.
        return posted.get(posted.size() - 1);
    }

    /** Taps the notification and returns the screen it starts. */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Sending the PendingIntent queues the start on the main looper, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void anInviteMessageNotifiesAndItsTapRelaunchesTheApp() throws Exception {
        // Type 3 takes the notification title from data.title, since the outer title is empty.
        Notification n = push("", "", "{\"type\":3,\"data\":{\"title\":\"好友已加入\",\"desc\":\"邀请奖励已到账\"}}");
        assertEquals("好友已加入", title(n));
        // The invite message also sends a broadcast with this action.
        assertEquals("com.xueshengzhuan.invite", shadowOf(app()).getBroadcastIntents().get(0).getAction());

        ActPushActivity page = launch(tap(n));
        // Tapping leads to ActPushActivity, which finishes at once and starts ActSplash.
        assertTrue(page.isFinishing());
        assertEquals(ActSplash.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWebPageMessageOpensThePageAfterTheAppStarts() throws Exception {
        // Stored login ids let the splash go on to MainActivity, which then opens the page.
        app().putString("openId_2", "o-1");
        app().putString("unionId_2", "u-1");
        String page = "http://cdn.portal.example/task.html";
        Notification n = push("", "", "{\"type\":100001,\"title\":\"新任务上线\",\"content\":\"点击查看\",\"extAdName\":\"" + page + "\"}");
        assertEquals("新任务上线", title(n));

        Intent splash = tap(n);
        assertEquals(ActSplash.class.getName(), splash.getComponent().getClassName());
        // Each waitForStarted returns the intent the given screen started: splash, then
        // MainActivity, then the web screen.
        MainActivity main = launch(waitForStarted(launch(splash)));
        Intent web = waitForStarted(main);
        assertEquals(ActXHJ.class.getName(), web.getComponent().getClassName());
        // The load URL is the page plus "?userId=" and the stored UserId; startsWith leaves room
        // for more parameters after it.
        assertTrue(web.getStringExtra("loadurl").startsWith(page + "?userId=" + app().getString("UserId")));
    }

    @Test
    public void aPlainMessageOpensTheMessageDialogWhoseOkRelaunchesTheApp() throws Exception {
        // An empty custom makes a plain message, shown in ActPushActivity's own views rather than
        // sent on.
        Notification n = push("活动通知", "今晚八点开奖", "");
        ActPushActivity page = launch(tap(n));
        assertEquals("活动通知", ((TextView) page.findViewById(4)).getText().toString());
        assertEquals("今晚八点开奖", ((TextView) page.findViewById(1)).getText().toString());

        // The view with id 5 closes the page and starts ActSplash again.
        page.findViewById(5).performClick();
        assertTrue(page.isFinishing());
        assertEquals(ActSplash.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * A JUnit rule for Robolectric tests. before starts the stub server, resets it, grants phone-state
 * and storage permissions and puts the mobile network online. after clears, by reflection, static
 * fields of the app and of FileProvider. The helpers drive the main looper by hand: waitFor idles
 * it in a 20-second polling loop, while awaitUnreadReply only sleeps and leaves replies queued.
 * The remaining helpers build on these to find views, dialogs, toasts and started screens.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.app.AppContext;
import com.fenlavia.qmykl.app.SharedPrefs;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.util.ClickUtils;
import com.fenlavia.qmykl.util.netUtil.HttpClient;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Stack;
import java.util.function.BooleanSupplier;

import stubserver.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests, used as a rule: a fresh server state and granted permissions
 * before each test; afterwards the process-wide singletons are forgotten, as a new process would,
 * so the next test's application starts clean. Also waiting on the main looper for network
 * replies and following the screens the app starts.
 */
public final class AppTestSupport extends ExternalResource {

    public ApiStubServer server;

    @Override
    protected void before() {
        server = ApiStubServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        setOnline(true);
    }

    /**
     * Logs in as a returning WeChat user (openid "o-" + unionid) through the splash screen, as the
     * app does at start; returns the server's user.
     */
    public ApiStubServer.User logIn(String unionid, String nick) {
        // The stored identity is seeded before the splash screen is created, so the splash reads
        // it during setup; unionid "u1" stores openId_2 "o-u1".
        app().putString("openId_2", "o-" + unionid);
        app().putString("unionId_2", unionid);
        app().putString("nick", nick);
        // Waiting for the next started screen ends only after the splash has moved on, so its
        // requests have reached the server.
        waitForStarted(Robolectric.buildActivity(ActSplash.class).setup().get());
        // The user is looked up by unionid, so it must match the one stored above.
        return server.user(unionid);
    }

    /**
     * Connects or disconnects the mobile network. Robolectric's default network infos carry no type
     * name, which the app reads as offline.
     */
    public static void setOnline(boolean online) {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Set through reflection, because newInstance has no parameter for the type name.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile slot is replaced; the other network types keep Robolectric's infos.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    @Override
    protected void after() {
        // Nulls the SharedPrefs singleton, so the next test's application builds a new one over
        // its own preferences.
        setStatic(SharedPrefs.class, "instance", null);
        // The field is reachable from here, so it is cleared directly instead of by reflection.
        HttpClient.instance = null;
        ((Stack<?>) getStatic(ActivityStack.class, "activityStack")).clear();
        ((Map<?, ?>) getStatic(EventBus.class, "subscriptionsByTag")).clear();
        ((Map<?, ?>) getStatic(EventBus.class, "tagsByClass")).clear();
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();  // roots under the last test's storage
        // Zero is ClickUtils' "no tap yet" value, so a leftover time never refuses the first tap
        // of the next test.
        setStatic(ClickUtils.class, "lastClickTime", 0L);
    }

    public static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses real time, which keeps passing while the test thread sleeps between
        // passes.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // idle runs every task already due; replies that network threads post in between are
            // picked up on the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits, without running the main looper, until the server has answered n requests on route
     * and the last reply is back on the main looper, unread by the app.
     */
    public void awaitUnreadReply(String route, int n) {
        long end = System.currentTimeMillis() + 20_000;
        try {
            // requestCount counts requests the server received, not replies the app has handled.
            while (server.requestCount(route) < n) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + route);
                Thread.sleep(20);
            }
            // The looper is not idled here, so after this fixed pause the reply stays queued until
            // the caller runs the looper.
            Thread.sleep(300);  // the reply's way back over loopback
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scrolls the paged list of page (its recyclerView) to its last row, so that the next page is
     * asked for, and pulls to refresh while that page's reply is unread; returns when the refresh
     * is done. asked: the requests on route before.
     */
    public void refreshWhileTheNextPageLoads(View page, SwipeRefreshLayout.OnRefreshListener owner, String route, int asked) {
        // An exact 480×800 measure and layout give the list real children, so scrollBy can move.
        // 100 000 px passes the last row of any list shorter than that.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100_000);
        // Waits for the next-page request, asked + 1 in total, and leaves its reply unread so the
        // refresh below overlaps it.
        awaitUnreadReply(route, asked + 1);
        SwipeRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // setRefreshing(true) shows the spinner as a pull would, but it does not call the
        // listener, so onRefresh is called directly.
        refresh.setRefreshing(true);
        owner.onRefresh();
        // Done means one more request and a cleared spinner. For example, asked 1 waits for
        // request 2 (the page) and request 3 (the refresh).
        waitFor("the refresh", () -> server.requestCount(route) == asked + 2 && !refresh.isRefreshing());
    }

    /** Waits until the activity starts another screen and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("a screen started by " + activity.getClass().getSimpleName(), () -> {
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // reported once.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** Creates, starts and resumes the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name its component explicitly; an implicit intent has a null
            // getComponent and fails here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper, then a second more (replies, number animations). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // idleFor advances the paused clock by one second and runs the delayed tasks that come due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The first view under root with this id whose text is text; null when none. */
    public static TextView find(View root, int id, String text) {
        // The root itself is checked first, then its children depth-first in child order, so the
        // earliest match in that order wins.
        if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView waitForText(View root, int id, String text) {
        TextView[] found = new TextView[1];
        waitFor(text, () -> (found[0] = find(root, id, text)) != null);
        return found[0];
    }

    /** Waits until a dialog of this type is the one showing and returns it. */
    public static Dialog shown(Class<? extends Dialog> type) {
        // Both checks are needed: the latest dialog may be of another type or already dismissed.
        waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /** The number of data rows of a paged list (the adapter's data, without header and footer). */
    public static int rows(Activity screen) {
        // The cast requires the list's adapter to be a HeaderFooterAdapter.
        return ((HeaderFooterAdapter<?>) list(screen).getAdapter()).getData().size();
    }

    /** Lays the list out tall enough for every row and returns the row at the adapter position. */
    public static View row(RecyclerView list, int position) {
        // A 100 000 px tall layout binds every row, so rows beyond a normal screen are found too.
        // For a position with no row, findViewHolderForAdapterPosition returns null and this line
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100_000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the latest toast; UiHelper builds its toast view with a TextView of id 11. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        // When the toast has no view, the text ShadowToast recorded is used instead.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(11)).getText().toString();
    }

    /** The text of the QR code in a bitmap (drawn pixels need @GraphicsMode(NATIVE)). */
    public static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white. decode throws when no QR code
        // is found, hence the throws Exception.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            // getDeclaredField sees only fields declared on that exact class, not inherited ones;
            // setAccessible opens private ones.
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            // A field that does not exist under this name fails the test instead of surfacing as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // Field.set unboxes wrapper values for primitive fields, as with 0L for lastClickTime.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

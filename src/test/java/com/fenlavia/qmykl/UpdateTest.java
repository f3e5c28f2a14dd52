package com.fenlavia.qmykl;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.fenlavia.qmykl.appupdate.DownloadService;
import com.fenlavia.qmykl.dialog.DownloadProgressDialog;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import stubserver.DownloadRoutes;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App downloads (the forced update) and the watcher of installed packages. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /** Accepts the forced update on the splash screen and runs the download it starts. */
    private ActSplash acceptForcedUpdate() {
        support.server.setConfig("force", "true");
        support.server.setConfig("code", "99");
        ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        Intent update = waitForStarted(splash);
        ActUpdate page = launch(update);
        page.findViewById(2).performClick();
        shadowOf(splash).receiveResult(update, shadowOf(page).getResultCode(), null);
        runDownload(shadowOf(app()).getNextStartedService());
        return splash;
    }

    /**
     * Runs DownloadService as the system would, and the main looper a task at a time until the
     * progress dialog shows (idling it whole would run on while the download posts its progress).
     */
    private static Dialog runDownload(Intent download) {
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (!(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the progress dialog");
            if (looper.isIdle()) SystemClock.sleep(5);
            else looper.runOneTask();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUpdateDownloadsTheFileAndOpensTheInstaller() throws Exception {
        ActSplash splash = acceptForcedUpdate();
        Intent install = waitForStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fenlavia.qmykl.fileProvider", install.getData().getAuthority());
        assertArrayEquals(DownloadRoutes.file("qmykl.apk"), Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "xszhuan/全民养龙.apk").toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.downloadProgress)).getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aCancelledDownloadStopsAndLeavesNoApk() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a task app's download, as the working tab starts it
        main.pendingIntent = new Intent(main, DownloadService.class)
                .putExtra("DownUrl", support.server.baseUrl() + "/download/taskapp.apk")
                .putExtra("ApkName", "taskapp").putExtra("isShowProDialog", true).putExtra("isDeleteExist", true);
        Dialog progress = runDownload(main.pendingIntent);
        progress.findViewById(R.id.btnCancel).performClick();
        waitFor("the download to end", () -> main.pendingIntent == null);
        assertFalse(progress.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xszhuan/taskapp.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    public static class FinishListener {
        int finished;

        @EventSubscribe(tags = "update_working_finish")
        public void onFinish() {
            finished++;
        }
    }

    @Test
    public void theTaskAppInstalledFinishesTheTask() {
        app().putString("TQBPackage", "com.example.taskapp");
        Robolectric.buildActivity(MainActivity.class).setup();
        FinishListener listener = new FinishListener();
        EventBus.getInstance().register(listener);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.taskapp")));
        waitFor("the finish event", () -> listener.finished == 1);
        assertEquals("com.example.taskapp", app().getString2("startPackageName"));
    }
}

/*
 * Tests app package downloads through DownloadService and the watcher for newly installed
 * packages. The helpers start a download the way the forced update, the settings' update or the
 * working tab would, run the service by hand and step the main looper until the progress dialog
 * shows. Each test then checks the installer intent, the file's bytes against DownloadRoutes.file,
 * or the progress, toast and dialog state. The last test registers a listener on the EventBus
 * singleton and sends a package-added broadcast.
 */
package com.fenlavia.qmykl;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlavia.qmykl.appupdate.DownloadService;
import com.fenlavia.qmykl.dialog.DownloadProgressDialog;
import com.fenlavia.qmykl.dialog.VersionCheckDialog;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.util.GlideConfig;
import com.fenlavia.qmykl.util.HashUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.DownloadRoutes;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.shown;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static com.fenlavia.qmykl.AppTestSupport.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App downloads (the forced update, the settings' update, task apps) and the installed-package watcher. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /** Accepts the forced update on the splash screen and runs the download it starts. */
    private ActSplash acceptForcedUpdate() {
        // Forced config with code 99 makes the splash start ActUpdate, as StartTest also checks.
        support.server.setConfig("force", "true");
        support.server.setConfig("code", "99");
        ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        Intent update = waitForStarted(splash);
        ActUpdate page = launch(update);
        page.findViewById(2).performClick();
        // The update page's result code is handed back to the splash, which then starts the
        // download service read on the next line.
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
        // The looper runs one task at a time and sleeps 5 ms while idle, so the download thread
        // can post, with a 10-second limit on the whole wait.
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
        // The installer opens the APK MIME type through the app's file provider, and the saved
        // xszhuan/全民养龙.apk must match the served bytes.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fenlavia.qmykl.fileProvider", install.getData().getAuthority());
        assertArrayEquals(DownloadRoutes.file("qmykl.apk"), Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "xszhuan/全民养龙.apk").toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        // After completion the bar reads 100 and the dialog is closed.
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
        // pendingIntent is set on the screen because its becoming null marks the end of the
        // download.
        Dialog progress = runDownload(main.pendingIntent);
        progress.findViewById(R.id.btnCancel).performClick();
        waitFor("the download to end", () -> main.pendingIntent == null);
        assertFalse(progress.isShowing());
        // Cancelling leaves no taskapp.apk and starts no installer.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xszhuan/taskapp.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Starts a task app's download as the working tab does; the package then is taskapp.apk. */
    private Intent taskAppDownload(MainActivity main, boolean deleteExisting) {
        return new Intent(main, DownloadService.class)
                .putExtra("DownUrl", support.server.baseUrl() + "/download/taskapp.apk")
                .putExtra("ApkName", "taskapp").putExtra("isShowProDialog", true)
                .putExtra("isDeleteExist", deleteExisting);
    }

    @Test
    public void aPackageAlreadyThereIsCheckedAgainstTheServersBeforeItIsInstalled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] served = DownloadRoutes.file("taskapp.apk");
        File apk = new File(Environment.getExternalStorageDirectory(), "xszhuan/taskapp.apk");
        apk.getParentFile().mkdirs();
        // Half the served bytes sit at the target and are not deleted, so the whole file present
        // later shows the service fetched the package again.
        Files.write(apk.toPath(), Arrays.copyOf(served, served.length / 2));   // not the server's whole package
        Robolectric.buildService(DownloadService.class, taskAppDownload(main, false)).create().startCommand(0, 1);
        waitForStarted(main);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aPartlyDownloadedPackageIsResumedWhereItStopped() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] served = DownloadRoutes.file("taskapp.apk");
        // The .tmp file holds half the package, so a resumed download's first progress is already
        // about 50.
        File part = new File(Environment.getExternalStorageDirectory(), "xszhuan/taskapp.apk.tmp");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(served, served.length / 2));
        ProgressBar bar = runDownload(taskAppDownload(main, true)).findViewById(R.id.downloadProgress);
        waitFor("the first progress", () -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() >= 50);
        waitForStarted(main);
        assertArrayEquals(served, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "xszhuan/taskapp.apk").toPath()));
    }

    /** Puts a newer version whose package is at url in the config; taps update in its settings dialog. */
    private PersonalActivity startUpdateFromSettings(String url) {
        // Config code 2 marks a newer version at url; the download directory is made before login
        // and the settings screen.
        support.server.setConfig("code", "2");
        support.server.setConfig("url", url);
        new File(GlideConfig.getDownloadDir()).mkdirs();
        support.logIn("u-up", "小明");
        PersonalActivity settings = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        View row = waitForText(settings.getWindow().getDecorView(), R.id.tvTitle, "检查更新");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        shown(VersionCheckDialog.class).findViewById(R.id.tvUpdate).performClick();
        return settings;
    }

    @Test
    public void anUpdateSentWithoutALengthIsInstalledWhenWhole() throws Exception {
        // The "?chunked" URL is the test's case of an update sent without a length, saved as the
        // hash of the URL plus ".apk".
        String url = support.server.baseUrl() + "/download/qmykl.apk?chunked";
        Intent install = waitForStarted(startUpdateFromSettings(url));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(DownloadRoutes.file("qmykl.apk"), Files.readAllBytes(
                new File(GlideConfig.getDownloadDir(), HashUtil.hash(url) + ".apk").toPath()));
    }

    @Test
    public void anUpdateThatCannotReachTheServerSaysSoAndCloses() {
        // Nothing answers at this address, so the download fails, shows "下载失败" and closes its
        // dialog.
        startUpdateFromSettings("http://127.0.0.1:1/qmykl.apk");
        waitFor("the failure", () -> "下载失败".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    public static class FinishListener {
        /**
         * finished counts the update_working_finish events this listener receives.
         */
        int finished;

        @EventSubscribe(tags = "update_working_finish")
        public void onFinish() {
            finished++;
        }
    }

    @Test
    public void theTaskAppInstalledFinishesTheTask() {
        // The stored TQBPackage names the task app whose install is expected, and MainActivity is
        // set up before the broadcast.
        app().putString("TQBPackage", "com.example.taskapp");
        Robolectric.buildActivity(MainActivity.class).setup();
        FinishListener listener = new FinishListener();
        EventBus.getInstance().register(listener);
        // Adding the stored package posts the finish event once and stores its name as
        // startPackageName.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.taskapp")));
        waitFor("the finish event", () -> listener.finished == 1);
        assertEquals("com.example.taskapp", app().getString("startPackageName"));
    }
}

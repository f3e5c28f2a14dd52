/*
 * Checks the share dialog's invitation poster and two of its buttons. The splash start logs in and
 * fills the preferences with the share URLs and the poster background, and only then is
 * ShareDialog2 shown on a plain host Activity. Posters are found on external storage under a name
 * made by hashing their URL, and are read back by decoding their QR code. The order matters: the
 * preferences must be filled before the dialog is built, and ShareHelper is set up with the host
 * first.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fenlavia.qmykl.dialog.ShareDialog2;
import com.fenlavia.qmykl.share.ShareHelper;
import com.fenlavia.qmykl.util.HashUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.decodeQr;
import static com.fenlavia.qmykl.AppTestSupport.latestToast;
import static com.fenlavia.qmykl.AppTestSupport.waitFor;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invitation poster of the share dialog and its buttons. On a phone-sized screen (1080 x 1920),
 * as the 750 x 1334 poster only fits the drawing cache of a screen that large.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @Test
    public void thePosterCarriesTheShareUrlAndTheButtonsShareIt() throws Exception {
        app().putString("openId_2", "o-s");
        app().putString("unionId_2", "u-s");
        // The splash start logs in with the stored ids and fetches the share URLs; the dialog is
        // built only once both preference values are non-empty.
        waitForStarted(Robolectric.buildActivity(ActSplash.class).setup().get());
        waitFor("the share URLs", () -> !app().getString("wx_erCodeUrl").isEmpty());
        waitFor("the poster background", () -> !app().getString("version_shareimg_bg").isEmpty());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.getInstance().init(host);  // as the main screen does
        ShareDialog2 dialog = new ShareDialog2(host);
        dialog.show();

        waitFor("the poster", () -> dialog.findViewById(R.id.img_haibao).getVisibility() == View.VISIBLE);
        // The poster of erCodeUrl must hold that same URL in its QR code.
        assertEquals(app().getString("erCodeUrl"), qrOf(poster(app().getString("erCodeUrl"))));
        // WeChat and Moments get their own poster, of the short URL, through the file provider
        File wx = poster(app().getString("wx_erCodeUrl"));
        // The WeChat poster may be written after the dialog shows, so this polls until qrOf stops
        // returning null and matches.
        waitFor("the WeChat poster", () -> app().getString("wx_erCodeUrl").equals(qrOf(wx)));
        dialog.findViewById(R.id.ll_sharecircle).performClick();
        Intent moments = shadowOf(host).getNextStartedActivity();
        // The Moments button starts this activity with the poster as EXTRA_STREAM, a content URI
        // from the app's file provider whose last segment is the poster's file name.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        Uri stream = moments.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenlavia.qmykl.fileProvider", stream.getAuthority());
        assertEquals(wx.getName(), stream.getLastPathSegment());

        // Tapping ll_sharesave shows the "复制成功" toast and puts the stored wx_erCodeconetnt text on
        // the clipboard.
        dialog.findViewById(R.id.ll_sharesave).performClick();
        waitFor("the copy notice", () -> "复制成功".equals(latestToast()));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app().getString("wx_erCodeconetnt"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static File poster(String url) {
        // Posters are stored as qmyl/<HashUtil.hash(url)>.jpg under external storage, so a URL
        // alone locates its poster.
        return new File(Environment.getExternalStorageDirectory(), "qmyl/" + HashUtil.hash(url) + ".jpg");
    }

    /** The poster's QR text; null while it is not written yet. */
    private static String qrOf(File poster) {
        // A missing, partly written or undecodable file ends in the catch and returns null, which
        // lets callers keep waiting.
        try (InputStream in = new FileInputStream(poster)) {
            return decodeQr(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        }
    }
}

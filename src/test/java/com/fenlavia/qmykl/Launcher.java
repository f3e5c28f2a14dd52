/*
 * Drives the app from its splash screen to the main screen inside Robolectric and records every
 * screen on the way. start() can first install a WeChat package and a UMShareAPI sign-in profile
 * taken from the wx.* system properties. It then builds ActSplash and loops: show() idles the main
 * looper, prints the visible texts and saves a PNG, and waitForStarted plus launch move on to the
 * activity the current screen started. On the login screen it ticks the agreement, taps the WeChat
 * row and accepts the consent dialog if one appears. screenCount numbers the PNGs in visit order.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlavia.qmykl.ui.MainActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.launch;
import static com.fenlavia.qmykl.AppTestSupport.waitForStarted;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (README: "Start the app"): the server stand-in, the permissions the
 * app asks for, WeChat installed with the sign-in profile of -Dwx.*; then the splash as the home
 * screen starts it, following each screen the app opens until the main screen is up. Each screen's
 * visible texts are printed and a PNG of it is written under target/screens/. Run by name only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launcher {

    /**
     * The rule's server is the host the app talks to; its baseUrl is printed so the output shows
     * which host the run used.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /**
     * show() pre-increments this, so the first file is 01-ActSplash.png and later ones follow in
     * the order the screens were reached.
     */
    private int screenCount;

    @Test
    public void start() throws IOException {
        // Profile setup happens only when wx.unionid is given. openid falls back to the unionid,
        // nickname and head picture fall back to empty strings, and gender falls back to a fixed
        // value.
        String unionid = System.getProperty("wx.unionid");
        if (unionid != null) {
            // A package named com.tencent.mm in the shadow package manager makes WeChat appear
            // installed to the app.
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            shadowOf(app().getPackageManager()).installPackage(wechat);
            Map<String, String> profile = new HashMap<>();
            profile.put("unionid", unionid);
            profile.put("openid", System.getProperty("wx.openid", unionid));
            profile.put("name", System.getProperty("wx.nickname", ""));
            profile.put("profile_image_url", System.getProperty("wx.headpic", ""));
            profile.put("gender", System.getProperty("wx.gender", "男"));
            // The app receives this map as the profile from the WeChat sign-in.
            UMShareAPI.setProfile(profile);
        }
        System.out.println("API host: " + support.server.baseUrl());
        // setup() runs the splash through create, start and resume, as a start from the home
        // screen would.
        Activity screen = Robolectric.buildActivity(ActSplash.class).setup().get();
        show(screen);
        // Each pass needs the current screen to start another activity; the loop ends only when a
        // MainActivity is reached.
        while (!(screen instanceof MainActivity)) {
            if (screen instanceof ActLogin) {
                // Without a profile, tapping WeChat login could not complete, so the run stops on
                // the login screen instead of waiting.
                if (unionid == null) {
                    System.out.println("No sign-in profile given (-Dwx.unionid=...): the app waits on the login screen.");
                    return;
                }
                ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
                screen.findViewById(R.id.wxLoginLayout).performClick();
                // The consent dialog appears only when no agreement is stored yet, hence the null
                // check before tapping its continue button.
                if (ShadowDialog.getLatestDialog() != null) {
                    ShadowDialog.getLatestDialog().findViewById(R.id.tv_goon).performClick();
                }
            }
            Intent next = waitForStarted(screen);
            screen = launch(next);
            show(screen);
        }
    }

    private void show(Activity screen) throws IOException {
        // Idling the main looper runs pending layout passes and posted updates, so the texts and
        // the drawing reflect the settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // Texts are gathered depth-first in view order, which roughly matches reading order on
        // screen.
        collectTexts(root, texts);
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        // The bitmap takes the size of the decor view. With w360dp-h720dp at xhdpi (density 2),
        // that is 720 by 1440 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs() is a no-op when the folder
        // already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screenCount, name));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + png.getPath());
    }

    /**
     * Returning on !isShown() drops whole hidden subtrees, because a child of an invisible parent
     * is not shown either. Empty TextViews are skipped. Buttons and EditTexts are TextViews, so
     * their texts are included.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}

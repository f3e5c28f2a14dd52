/*
 * Robolectric tests that each pin down one rule of the app's shared helpers: money formatting in
 * the default and a German locale, Chinese numerals, the activity stack, the Glide disk cache and
 * rounded-corner ids, photo decoding, the Wi-Fi address in device info, the hash, the click
 * interval, the header and footer list adapter, and the progress dialog. The AppTestSupport rule
 * supplies the application through app() and reads rows with row() and text(). The click checks
 * use advance() to move the main looper's clock forward instead of sleeping, so the intervals are
 * exact in milliseconds.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;

import com.bumptech.glide.Glide;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.ChineseNumber;
import com.fenlavia.qmykl.util.ClickUtils;
import com.fenlavia.qmykl.util.DeviceInfo;
import com.fenlavia.qmykl.util.GlideConfig;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.RoundedBitmapTransform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.row;
import static com.fenlavia.qmykl.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the utilities that the screens rest on: money formats, the hash, the click interval,
 * stage numerals, the activity stack, the image cache and transforms, photo compression, device info,
 * list rows, the progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @Test
    public void amountsAreFormattedAsTheWalletShowsThem() {
        NumberFormatUtil f = NumberFormatUtil.getInstance();
        // balances: rounded to three decimals, then cut to two
        assertEquals("10.30", f.formatTwoDecimalsTruncated(10.3));
        // 1234.5678 rounds to 1234.568 at three decimals, and dropping the third digit gives
        // 1234.56, not the 1234.57 that a plain two-decimal rounding would give.
        assertEquals("1234.56", f.formatTwoDecimalsTruncated(1234.5678));
        // 9.9996 rounds up to 10.000 at the third decimal, so the carry reaches the integer part
        // before the cut and the result is 10.00.
        assertEquals("10.00", f.formatTwoDecimalsTruncated(9.9996));
        // tiles and receipts: at most two decimals, no trailing zeros
        assertEquals("0.97", f.formatUpToTwoDecimals(0.97));
        // The trailing zero of 3.10 is dropped.
        assertEquals("3.1", f.formatUpToTwoDecimals(3.10));
        // A whole number loses its decimal point entirely.
        assertEquals("10", f.formatUpToTwoDecimals(10));
        // whole amounts and amounts under one yuan; NaN (a missing field) shows as zero
        assertEquals("10000", f.formatIntegerNoDecimal(10000));
        assertEquals("0", f.formatIntegerNoDecimal(Double.NaN));
        assertEquals("0.3", f.formatOneDecimalOrZero(0.3));
        assertEquals("0.0", f.formatOneDecimalOrZero(Double.NaN));
    }

    @Test
    public void balancesAreCutAtTheDecimalSeparatorOfTheLocale() {
        NumberFormatUtil.getInstance();   // the shared one is made first, in the test's own locale
        Locale before = Locale.getDefault();
        // The locale changes only inside the try, so the finally always puts the previous default
        // back for the tests that run later.
        Locale.setDefault(Locale.GERMANY);
        try {
            NumberFormatUtil f = new NumberFormatUtil();   // as made at the start of a process in that locale
            // This is the same 1234.5678 as in the test above, but the cut has to find the German
            // comma rather than a dot to keep two digits.
            assertEquals("1234,56", f.formatTwoDecimalsTruncated(1234.5678));
            // 2.34567 kept to three decimals gives 2,345 rather than the rounded 2,346.
            assertEquals("2,345", f.formatThreeDecimalsTruncated(2.34567));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aTenInsideHundredsOrThousandsKeepsItsOne() {
        // 12 is written without a leading one. 110 and 1015 show that a ten inside a larger number
        // keeps its one, and 1015 also marks the empty hundreds place with a zero.
        assertEquals("十二", ChineseNumber.toChinese(12));
        assertEquals("一百一十", ChineseNumber.toChinese(110));
        assertEquals("一千零一十五", ChineseNumber.toChinese(1015));
    }

    @Test
    public void finishingUpToTheMainScreenWhenNoneIsOpenFinishesTheOthers() {
        // Only a plain Activity is pushed, so no main screen is on the stack. The call must still
        // finish it and leave the count at zero.
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        ActivityStack.pushActivity(other);
        ActivityStack.finishActivitiesUntilMain();
        assertTrue(other.isFinishing());
        assertEquals(0, ActivityStack.getActivityCount());
    }

    @Test
    public void clearingTheImageCacheKeepsTheFoldersBesideIt() throws Exception {
        // the download folder under the root that GlideConfig read when its class loaded
        File apk = new File(GlideConfig.rootDir + "/download/apk", "update.apk");
        // mkdirs creates the download/apk folders. createNewFile returning true shows the file did
        // not exist before this test.
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        Glide glide = Glide.get(app());
        Thread clearing = new Thread(glide::clearDiskCache);   // Glide clears off the main thread
        clearing.start();
        // join waits for the clear to end before the file is checked.
        clearing.join();
        // The apk sits under the same root as the image cache, so a clear that removed the whole
        // root would fail here.
        assertTrue(apk.exists());
    }

    @Test
    public void eachRoundedCornerTransformKeepsItsOwnRadius() {
        RoundedBitmapTransform small = new RoundedBitmapTransform(app(), 5);
        RoundedBitmapTransform large = new RoundedBitmapTransform(app(), 10);
        // Glide builds cache keys from a transformation's id, so equal ids for radii 5 and 10
        // would let one's cached result be served for the other.
        assertNotEquals(small.getId(), large.getId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSquarePhotoStillLargeAtTheLowestQualityIsKept() throws Exception {
        int size = 1000;   // square, so not sampled down; fine detail keeps it over 100 KB at quality 0
        int[] pixels = new int[size * size];
        Random random = new Random(1);
        // The seed 1 makes the black-and-white noise the same on every run, so the compressed size
        // can be repeated.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextBoolean() ? Color.WHITE : Color.BLACK;
        }
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is written as lossless PNG, so the file holds every pixel of the noise.
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap compressed = AppUtil.decodeCompressedBitmap(photo.getPath());
        // Getting a width of 1000 back means the image was neither sampled down nor dropped, even
        // though the lowest quality left it over the limit.
        assertEquals(size, compressed.getWidth());
    }

    @Test
    public void theWifiAddressKeepsTheOrderOfItsParts() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The address is set as an InetAddress. Device info has to give back its four parts as a
        // dotted string in the same order.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("192.168.1.23", DeviceInfo.collectDeviceInfo(app()).get("userDevice.wifiIpAddress"));
    }

    @Test
    public void theHashIsLowerCaseHexMd5OfUtf8() {
        // The first two are the published MD5 values for the empty string and "abc". The third
        // checks that Chinese text is hashed from its UTF-8 bytes.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.hash(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
        assertEquals("9deaa5c1fa891e0bc5faa7976cbb5d4a", HashUtil.hash("全民养龙"));
    }

    @Test
    public void aClickWithinTheIntervalOfTheLastAllowedOneIsRefused() {
        // The first click passes and starts a 1000 ms interval, so an immediate second click is
        // refused.
        assertTrue(ClickUtils.canClick());
        assertFalse(ClickUtils.canClick());
        advance(999);
        assertFalse(ClickUtils.canClick());  // a refused click does not restart the interval
        // At exactly 1000 ms after the last allowed click, the interval has passed.
        advance(1);
        assertTrue(ClickUtils.canClick());
        // Only 1000 ms have passed since the click allowed at 177, which is short of the 1500 ms
        // given here. After 500 more ms, 1500 is reached.
        advance(1000);
        assertFalse(ClickUtils.canClick(1500));
        advance(500);
        assertTrue(ClickUtils.canClick(1500));
    }

    /** A list of texts in the message center's rows. */
    private static RecyclerView list(HeaderFooterAdapter<String> adapter) {
        RecyclerView list = new RecyclerView(app());
        // Without a layout manager a RecyclerView lays out no rows, so row() would find nothing.
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.setAdapter(adapter);
        return list;
    }

    private static HeaderFooterAdapter<String> texts(String... texts) {
        // The anonymous subclass fills only tv_title of each item_messagecenter row with its
        // string.
        return new HeaderFooterAdapter<String>(app(), R.layout.item_messagecenter, Arrays.asList(texts)) {
            @Override
            public void convert(CommonViewHolder holder, String text, int position) {
                holder.setText(R.id.tv_title, text);
            }
        };
    }

    private static TextView header(String text) {
        TextView header = new TextView(app());
        header.setText(text);
        return header;
    }

    @Test
    public void aClickListenerSetAfterTheRowsExistGetsTheirClicks() {
        HeaderFooterAdapter<String> adapter = texts("a", "b");
        RecyclerView list = list(adapter);
        View second = row(list, 1);
        List<String> clicked = new ArrayList<>();
        // The listener is set only after row() has already created and bound row 1. The click must
        // still reach it, so the adapter cannot depend on the listener being present at bind time.
        adapter.setOnItemClickListener((BaseListAdapter.OnItemClickListener<String>) (v, holder, text, position) -> clicked.add(text + position));
        second.performClick();
        // The text "b" at position 1 gives "b1".
        assertEquals(Arrays.asList("b1"), clicked);
    }

    @Test
    public void aHeaderReplacedOrClearedKeepsTheRowsInStep() {
        HeaderFooterAdapter<String> adapter = texts("a", "b");
        RecyclerView list = list(adapter);
        // A header takes position 0 and pushes each data row down by one.
        adapter.setHeaderView(header("h1"));
        assertEquals("h1", ((TextView) row(list, 0)).getText().toString());
        adapter.setHeaderView(header("h2"));
        assertEquals("h2", ((TextView) row(list, 0)).getText().toString());
        // With h2 in place, "b" is at position 2.
        assertEquals("b", text(row(list, 2), R.id.tv_title));
        adapter.setHeaderView(null);
        // Once the header is cleared, the data rows move back to positions 0 and 1.
        assertEquals("a", text(row(list, 0), R.id.tv_title));
        assertEquals("b", text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void aProgressDialogDismissedBeforeItsShowRanDoesNotStayUp() {
        UiHelper ui = new UiHelper(Robolectric.buildActivity(Activity.class).setup().get());
        // The show and the dismiss both run before the looper idles, so any work the show posts to
        // the main thread runs only after the dismiss.
        ui.showProgressDialog("友情提示", "正在提交...", true);
        ui.dismissProgress();
        // Idling runs that posted work; the latest dialog must still end up not showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void advance(long ms) {
        // idleFor moves Robolectric's main-looper clock forward by ms and runs whatever falls due.
        // The click checks depend on ClickUtils reading this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

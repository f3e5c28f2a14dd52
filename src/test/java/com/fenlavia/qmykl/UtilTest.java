package com.fenlavia.qmykl;

import android.app.Activity;
import android.os.Looper;

import com.fenlavia.qmykl.util.ClickUtils;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the utilities that the screens rest on: money formats, the hash, the click interval,
 * the progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @Test
    public void amountsAreFormattedAsTheWalletShowsThem() {
        NumberFormatUtil f = NumberFormatUtil.getInstance();
        // balances: rounded to three decimals, then cut to two
        assertEquals("10.30", f.formatTruncatedThree(10.3));
        assertEquals("1234.56", f.formatTruncatedThree(1234.5678));
        assertEquals("10.00", f.formatTruncatedThree(9.9996));
        // tiles and receipts: at most two decimals, no trailing zeros
        assertEquals("0.97", f.formatSixDecimals(0.97));
        assertEquals("3.1", f.formatSixDecimals(3.10));
        assertEquals("10", f.formatSixDecimals(10));
        // whole amounts and amounts under one yuan; NaN (a missing field) shows as zero
        assertEquals("10000", f.formatIntegerNoDecimal(10000));
        assertEquals("0", f.formatIntegerNoDecimal(Double.NaN));
        assertEquals("0.3", f.formatOneDecimalOrZero(0.3));
        assertEquals("0.0", f.formatOneDecimalOrZero(Double.NaN));
    }

    @Test
    public void theHashIsLowerCaseHexMd5OfUtf8() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.hash(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
        assertEquals("9deaa5c1fa891e0bc5faa7976cbb5d4a", HashUtil.hash("全民养龙"));
    }

    @Test
    public void aClickWithinTheIntervalOfTheLastAllowedOneIsRefused() {
        assertTrue(ClickUtils.canClick());
        assertFalse(ClickUtils.canClick());
        advance(999);
        assertFalse(ClickUtils.canClick());  // a refused click does not restart the interval
        advance(1);
        assertTrue(ClickUtils.canClick());
        advance(1000);
        assertFalse(ClickUtils.canClick(1500));
        advance(500);
        assertTrue(ClickUtils.canClick(1500));
    }

    @Test
    public void aProgressDialogDismissedBeforeItsShowRanDoesNotStayUp() {
        UiHelper ui = new UiHelper(Robolectric.buildActivity(Activity.class).setup().get());
        ui.showProgressDialog("友情提示", "正在提交...", true);
        ui.dismissProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

package com.fenlavia.qmykl;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;

import com.fenlavia.qmykl.util.ClickUtils;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenlavia.qmykl.AppTestSupport.app;
import static com.fenlavia.qmykl.AppTestSupport.row;
import static com.fenlavia.qmykl.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the utilities that the screens rest on: money formats, the hash, the click interval, list rows. */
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

    /** A list of texts in the message center's rows. */
    private static RecyclerView list(HeaderFooterAdapter<String> adapter) {
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.setAdapter(adapter);
        return list;
    }

    private static HeaderFooterAdapter<String> texts(String... texts) {
        return new HeaderFooterAdapter<String>(app(), R.layout.item_messagecenter, Arrays.asList(texts)) {
            @Override
            public void convert(CommonViewHolder holder, String text, int position) {
                holder.setText2(R.id.tv_title, text);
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
        adapter.setOnItemClickListener((BaseListAdapter.OnItemClickListener<String>) (v, holder, text, position) -> clicked.add(text + position));
        second.performClick();
        assertEquals(Arrays.asList("b1"), clicked);
    }

    @Test
    public void aHeaderReplacedOrClearedKeepsTheRowsInStep() {
        HeaderFooterAdapter<String> adapter = texts("a", "b");
        RecyclerView list = list(adapter);
        adapter.setHeaderView(header("h1"));
        assertEquals("h1", ((TextView) row(list, 0)).getText().toString());
        adapter.setHeaderView(header("h2"));
        assertEquals("h2", ((TextView) row(list, 0)).getText().toString());
        assertEquals("b", text(row(list, 2), R.id.tv_title));
        adapter.setHeaderView(null);
        assertEquals("a", text(row(list, 0), R.id.tv_title));
        assertEquals("b", text(row(list, 1), R.id.tv_title));
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

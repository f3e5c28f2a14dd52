// Part of the stand-in for the game's server (not rebuilt): in-memory, loopback only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The server stand-in's endpoints for the daily draw (treasure/*). A few issues, seeded on reset
 * around the current time: one open for bets (drawn at its open time), one drawn an hour ago with
 * two players' tickets, one ended with nobody in it. A bet of N tickets takes the next N codes
 * (1, 2, ...) and N of the user's tickets (User.treasureNum). At the draw the lucky code is the sum
 * of the last 50 tickets' times (HHmmssSSS) modulo the number of codes, plus 1, as the calculation
 * screen shows it; its holder wins.
 */
public final class DrawRoutes {

    public static final int LIMIT_AD_COUNT = 5;    // watched ads a day before betting
    static final int DRAW_SECONDS = 60;      // "开奖中" lasts this long after the open time
    static final int TOTAL_COUNT = 100;
    private static final int[] BET_TYPES = {1, 5, 10, 50, 100, 500};

    private static final class Bet {
        String userId, nickname, headPic;
        int tickets, firstCode;
        long time;
    }

    private static final class Issue {
        String id, title, awardId = "";
        long openMillis, divisor;
        int status, luckyCode;
        Bet winner;
        final List<Bet> bets = new ArrayList<>();   // oldest first

        int count() {
            int n = 0;
            for (Bet b : bets) n += b.tickets;
            return n;
        }
    }

    private static final List<Issue> issues = new ArrayList<>();   // newest open time first
    private static int startHour, endHour;

    private DrawRoutes() {
    }

    /** Test hook: bets are taken only in the hours [start, end) of the server's clock. */
    public static synchronized void setHours(int start, int end) {
        startHour = start;
        endHour = end;
    }

    /** Test hook: every issue still open reaches its open time now and is drawn. */
    public static synchronized void drawNow() {
        long now = System.currentTimeMillis();
        for (Issue i : issues) {
            if (i.status == 0) {
                i.openMillis = now;
                draw(i);
            }
        }
    }

    static void register(ApiStubServer server) {
        server.onReset(DrawRoutes::seed);
        on(server, "treasure/data", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            JsonArray rows = new JsonArray();
            for (Issue i : ApiStubServer.page(due(), r)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i.id);
                o.addProperty("status", i.status);
                o.addProperty("title", i.title);
                o.addProperty("issueDay", format(i.openMillis, "yyyyMMdd"));
                o.addProperty("issueHour", format(i.openMillis, "HH"));
                o.addProperty("openTime", format(i.openMillis, "HH:mm:ss"));
                o.addProperty("currentCount", i.count());
                o.addProperty("totalCount", TOTAL_COUNT);
                rows.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("startHour", startHour);
            d.addProperty("endHour", endHour);
            d.addProperty("openTime", DRAW_SECONDS);
            d.addProperty("limitAdCount", LIMIT_AD_COUNT);
            d.addProperty("dailyAdCount", r.user.dailyAdCount);
            d.add("treasureIssueMetaDtos", rows);
            return ApiStubServer.ok(d);
        });
        on(server, "treasure/detail", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            Issue i = issue(r.param("treasureIssueId"));
            if (i == null) return ApiStubServer.fail(0, "期号不存在");
            JsonArray codes = new JsonArray();
            for (Bet b : i.bets) {
                if (!b.userId.equals(r.user.id)) continue;
                for (int c = b.firstCode; c < b.firstCode + b.tickets; c++) codes.add(String.valueOf(c));
            }
            JsonObject d = new JsonObject();
            d.add("codes", codes);
            if (i.winner != null) {
                JsonObject w = new JsonObject();
                w.addProperty("userId", i.winner.userId);
                w.addProperty("nickname", i.winner.nickname);
                w.addProperty("headPic", i.winner.headPic);
                w.addProperty("treasureCode", String.valueOf(i.luckyCode));
                w.addProperty("treasureAwardTotalCount", tickets(i, i.winner.userId));
                d.add("treasureAwardDto", w);
            }
            d.addProperty("totalCount", TOTAL_COUNT);
            d.addProperty("currentCount", i.count());
            return ApiStubServer.ok(d);
        });
        on(server, "treasure/record/list", r -> {
            Issue i = issue(r.param("treasureIssueId"));
            if (i == null) return ApiStubServer.fail(0, "期号不存在");
            List<Bet> newest = new ArrayList<>(i.bets);
            java.util.Collections.reverse(newest);
            JsonArray rows = new JsonArray();
            for (Bet b : ApiStubServer.page(newest, r)) {
                JsonObject o = new JsonObject();
                o.addProperty("headPic", b.headPic);
                o.addProperty("nickname", b.nickname);
                o.addProperty("timestamp", b.time);
                o.addProperty("betType", b.tickets);
                rows.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("treasureRecordItemDtos", rows);
            return ApiStubServer.ok(d);
        });
        on(server, "treasure/bet", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            Issue i = issue(r.param("treasureIssueId"));
            if (i == null) return ApiStubServer.fail(0, "期号不存在");
            if (i.status != 0) return ApiStubServer.fail(0, "本期已结束");
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < startHour || hour >= endHour) return ApiStubServer.fail(0, "该时段不能参与");
            if (r.user.dailyAdCount < LIMIT_AD_COUNT) {
                return ApiStubServer.fail(0, "再看" + (LIMIT_AD_COUNT - r.user.dailyAdCount) + "次视频可参与");
            }
            int n = -1;
            for (int t : BET_TYPES) if (String.valueOf(t).equals(r.param("betType"))) n = t;
            if (n < 0) return ApiStubServer.fail(0, "参数错误");
            if (r.user.treasureNum < n) return ApiStubServer.fail(0, "夺龙券不足");
            if (i.count() + n > TOTAL_COUNT) return ApiStubServer.fail(0, "剩余可参与数量不足");
            Bet b = new Bet();
            b.userId = r.user.id;
            b.nickname = r.user.nickname == null ? "" : r.user.nickname;
            b.headPic = r.user.headPic == null ? "" : r.user.headPic;
            b.tickets = n;
            b.firstCode = i.count() + 1;
            b.time = System.currentTimeMillis();
            i.bets.add(b);
            r.user.treasureNum -= n;
            return ApiStubServer.ok(new JsonObject());
        });
        on(server, "treasure/award/detail", r -> {
            Issue i = issue(r.param("treasureIssueId"));
            if (i == null) return ApiStubServer.fail(0, "期号不存在");
            if (i.winner == null) return ApiStubServer.fail(0, i.status == 0 ? "尚未开奖" : "本期无人参与");
            JsonObject d = new JsonObject();
            d.addProperty("treasureDivisor", i.divisor);
            d.addProperty("currentCount", i.count());
            d.addProperty("treasureCode", String.valueOf(i.luckyCode));
            d.addProperty("openTime", i.openMillis);
            return ApiStubServer.ok(d);
        });
        on(server, "treasure/user/list", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            List<Issue> mine = new ArrayList<>();
            for (Issue i : due()) if (tickets(i, r.user.id) > 0) mine.add(i);
            JsonArray rows = new JsonArray();
            for (Issue i : ApiStubServer.page(mine, r)) {
                boolean won = i.winner != null && i.winner.userId.equals(r.user.id);
                JsonObject o = new JsonObject();
                o.addProperty("status", i.status);
                o.addProperty("awardStatus", 0);
                o.addProperty("issueDay", format(i.openMillis, "yyyyMMdd"));
                o.addProperty("issueHour", format(i.openMillis, "HH"));
                o.addProperty("isAward", won);
                o.addProperty("treasureAwardId", won ? i.awardId : "");
                rows.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("treasureUserItemDtos", rows);
            return ApiStubServer.ok(d);
        });
    }

    /** The area's state is shared with the test hooks, so each request holds this class's lock. */
    private static void on(ApiStubServer server, String route, ApiStubServer.Handler h) {
        server.on(route, r -> {
            synchronized (DrawRoutes.class) {
                return h.handle(r);
            }
        });
    }

    /** Forgets the bets and hours; seeds the open, the drawn and the empty issue. */
    private static synchronized void seed() {
        issues.clear();
        startHour = 0;
        endHour = 24;
        long now = System.currentTimeMillis();
        // The app places an open time on today's date, so the open issue stays before midnight.
        Calendar lastSecond = Calendar.getInstance();
        lastSecond.set(Calendar.HOUR_OF_DAY, 23);
        lastSecond.set(Calendar.MINUTE, 59);
        lastSecond.set(Calendar.SECOND, 59);
        add(Math.min(now + 3600_000L, lastSecond.getTimeInMillis()));
        Issue drawn = add(now - 3600_000L);
        bet(drawn, "s1", "龙友甲", 30, drawn.openMillis - 50 * 60_000L + 123);
        bet(drawn, "s2", "龙友乙", 25, drawn.openMillis - 20 * 60_000L + 456);
        bet(drawn, "s1", "龙友甲", 7, drawn.openMillis - 5 * 60_000L + 789);
        draw(drawn);
        draw(add(now - 2 * 3600_000L));
    }

    private static Issue add(long openMillis) {
        Issue i = new Issue();
        i.id = String.valueOf(issues.size() + 1);
        i.title = "一天分红龙";
        i.openMillis = openMillis;
        issues.add(i);
        return i;
    }

    private static void bet(Issue i, String userId, String nickname, int tickets, long time) {
        Bet b = new Bet();
        b.userId = userId;
        b.nickname = nickname;
        b.headPic = "";
        b.tickets = tickets;
        b.firstCode = i.count() + 1;
        b.time = time;
        i.bets.add(b);
    }

    /** Closes the issue; with tickets sold, computes the lucky code and its holder. */
    private static void draw(Issue i) {
        i.status = 1;
        int count = i.count();
        if (count == 0) return;
        long sum = 0;
        int left = 50;
        for (int k = i.bets.size() - 1; k >= 0 && left > 0; k--) {
            Bet b = i.bets.get(k);
            int take = Math.min(left, b.tickets);
            sum += take * Long.parseLong(format(b.time, "HHmmssSSS"));
            left -= take;
        }
        i.divisor = sum;
        i.luckyCode = (int) (sum % count) + 1;
        for (Bet b : i.bets) {
            if (i.luckyCode >= b.firstCode && i.luckyCode < b.firstCode + b.tickets) i.winner = b;
        }
        i.awardId = "A" + i.id;
    }

    /** The issues, after drawing those whose open time has come. */
    private static List<Issue> due() {
        long now = System.currentTimeMillis();
        for (Issue i : issues) if (i.status == 0 && now >= i.openMillis) draw(i);
        return new ArrayList<>(issues);
    }

    private static Issue issue(String id) {
        for (Issue i : due()) if (i.id.equals(id)) return i;
        return null;
    }

    private static int tickets(Issue i, String userId) {
        int n = 0;
        for (Bet b : i.bets) if (b.userId.equals(userId)) n += b.tickets;
        return n;
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}

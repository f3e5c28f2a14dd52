// Part of the stand-in for the game's server (not rebuilt): in-memory, loopback only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's endpoints for the dividend dragons (users/bd/*, dinosaurs/*). Each user's
 * dragons are kept here (granted through {@link #grant}); a dragon earns DAILY_PROFIT for each
 * full day held, a limited one (effectDay > 0) only until it ends. The progress toward the
 * guaranteed dragon is computed from the stored users: invited friends, their friends, watched
 * ads and the user's dragon level.
 */
public final class DragonRoutes {

    static final double DAILY_PROFIT = 0.125;
    private static final long DAY = 24 * 3600_000L;
    private static final String[][] SOURCES = {{"1", "转盘抽取"}, {"2", "37级龙合成"}, {"3", "五龙合成"}, {"4", "必得分红龙"}};

    private static final class Dragon {
        String id, userId;
        int source, effectDay;     // effectDay 0: permanent
        long createTime;

        boolean active(long now) {
            return effectDay == 0 || now < createTime + effectDay * DAY;
        }

        double profit(long now) {
            long days = (now - createTime) / DAY;
            return DAILY_PROFIT * (effectDay == 0 ? days : Math.min(days, effectDay));
        }
    }

    private static final List<Dragon> dragons = new ArrayList<>();   // newest first
    private static ApiStubServer server;

    private DragonRoutes() {
    }

    /** Gives the user a dragon from source (1-4) that lasts effectDay days (0 permanent), got at createTime. */
    public static synchronized void grant(ApiStubServer.User u, int source, int effectDay, long createTime) {
        Dragon d = new Dragon();
        d.id = String.valueOf(dragons.size() + 1);
        d.userId = u.id;
        d.source = source;
        d.effectDay = effectDay;
        d.createTime = createTime;
        dragons.add(0, d);
    }

    static void register(ApiStubServer s) {
        server = s;
        s.onReset(() -> {
            synchronized (DragonRoutes.class) {
                dragons.clear();
            }
        });
        on(s, "users/bd/info", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            long now = System.currentTimeMillis();
            JsonObject d = new JsonObject();
            if (!dragons.isEmpty()) {
                Dragon recent = dragons.get(0);
                ApiStubServer.User owner = server.userById(recent.userId);
                JsonObject info = new JsonObject();
                info.addProperty("nickname", owner == null || owner.nickname == null ? "" : owner.nickname);
                info.addProperty("effectDay", recent.effectDay);
                info.addProperty("createTime", recent.createTime);
                d.add("recentBdINfo", info);
            }
            double total = 0;
            for (Dragon g : mine(r.user)) total += g.profit(now);
            d.addProperty("todayBonus", DAILY_PROFIT * active(r.user, now));
            d.addProperty("dinosaurBonus", total);
            d.addProperty("bdProgress", progress(r.user)[0]);
            return ApiStubServer.ok(d);
        });
        on(s, "dinosaurs/limitBds/list", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            long now = System.currentTimeMillis();
            JsonArray list = new JsonArray();
            for (Dragon g : mine(r.user)) {
                if (g.effectDay == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("source", g.source);
                o.addProperty("createTime", g.createTime);
                o.addProperty("effectMin", g.effectDay * 24 * 60);
                o.addProperty("profit", g.profit(now));
                o.addProperty("state", g.active(now) ? 0 : -1);
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("num", active(r.user, now));
            d.add("list", list);
            return ApiStubServer.ok(d);
        });
        on(s, "users/bd/progress", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            double[] p = progress(r.user);
            JsonObject d = new JsonObject();
            d.addProperty("bdProgress", p[0]);
            d.addProperty("inviteProgress", p[1]);
            d.addProperty("inviteProgress2", p[2]);
            d.addProperty("adProgress", p[3]);
            d.addProperty("accActiveProgress", p[4]);
            return ApiStubServer.ok(d);
        });
        // type 1: everyone's dragons as they were got; otherwise the dragons paying out now
        on(s, "users/bd/log", r -> {
            long now = System.currentTimeMillis();
            boolean winners = "1".equals(r.param("type"));
            List<Dragon> rows = new ArrayList<>();
            for (Dragon g : dragons) if (winners || g.active(now)) rows.add(g);
            JsonArray list = new JsonArray();
            for (Dragon g : ApiStubServer.page(rows, r)) {
                ApiStubServer.User owner = server.userById(g.userId);
                JsonObject o = new JsonObject();
                o.addProperty("headPic", owner == null || owner.headPic == null ? "" : owner.headPic);
                o.addProperty("nickname", owner == null || owner.nickname == null ? "" : owner.nickname);
                o.addProperty("bdNum", 1);
                o.addProperty("source", String.valueOf(g.source));
                if (winners) {
                    o.addProperty("createTime", g.createTime);
                } else {
                    o.addProperty("profit", DAILY_PROFIT);
                    o.addProperty("effectDay", g.effectDay);
                }
                list.add(o);
            }
            JsonObject map = new JsonObject();
            for (String[] kv : SOURCES) map.addProperty(kv[0], kv[1]);
            JsonObject d = new JsonObject();
            d.add("sourceMap", map);
            d.add("list", list);
            return ApiStubServer.ok(d);
        });
    }

    /** The area's state is shared with the test hook, so each request holds this class's lock. */
    private static void on(ApiStubServer s, String route, ApiStubServer.Handler h) {
        s.on(route, r -> {
            synchronized (DragonRoutes.class) {
                return h.handle(r);
            }
        });
    }

    private static List<Dragon> mine(ApiStubServer.User u) {
        List<Dragon> out = new ArrayList<>();
        for (Dragon g : dragons) if (g.userId.equals(u.id)) out.add(g);
        return out;
    }

    private static int active(ApiStubServer.User u, long now) {
        int n = 0;
        for (Dragon g : mine(u)) if (g.active(now)) n++;
        return n;
    }

    /**
     * {total, invites, invites' invites, ads, level}: 3% a friend up to 10 friends, 1% a friend's
     * friend up to 20, 0.1% a watched ad up to 300, and up to 20% by the dragon level (37 tops).
     */
    static double[] progress(ApiStubServer.User u) {
        int friends = 0, friends2 = 0;
        for (ApiStubServer.User f : server.users()) {
            if (!u.id.equals(f.referer)) continue;
            friends++;
            for (ApiStubServer.User g : server.users()) if (f.id.equals(g.referer)) friends2++;
        }
        double invite = Math.min(10, friends) * 0.03;
        double invite2 = Math.min(20, friends2) * 0.01;
        double ad = Math.min(300, u.adCount) * 0.001;
        double level = Math.min(37, u.lv) * 0.2 / 37;
        return new double[]{invite + invite2 + ad + level, invite, invite2, ad, level};
    }
}

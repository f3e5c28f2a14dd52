// Part of the stand-in for the game's server (not rebuilt): in-memory, loopback only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ApiStubServer.fail;
import static stubserver.ApiStubServer.ok;
import static stubserver.ApiStubServer.page;
import static stubserver.ApiStubServer.relogin;

/**
 * The server stand-in's endpoints for the mine tab: status, prop log, avatar, announcements, the
 * computing-power auction and computing-power gifts. One auction issue runs from the reset for a
 * day; a bid names the price it saw and the index of its raise. Announcements are published
 * content: the reset publishes one welcome notice, and a user's messages dot stays on until the
 * user lists them.
 */
final class MineRoutes {

    static final int[] BID_RAISES = {5, 10, 20, 50, 100, 200};
    static final int[] GIFTS = {50, 100, 200};
    static final int KEPT_POWER = 200, GIFT_LEVEL = 37;
    static final double REAL_NAME_CASH = 0.3;

    private static final List<JsonObject> notices = new ArrayList<>();
    private static final Map<String, Long> noticesRead = new HashMap<>();   // user id -> time listed
    private static final JsonObject auction = new JsonObject();
    private static final List<JsonObject> bids = new ArrayList<>();          // newest first
    private static int uploads;

    private MineRoutes() {
    }

    static void register(ApiStubServer server) {
        server.onReset(() -> {
            long now = System.currentTimeMillis();
            notices.clear();
            noticesRead.clear();
            JsonObject welcome = new JsonObject();
            welcome.addProperty("id", "1");
            welcome.addProperty("title", "欢迎来到全民养龙");
            welcome.addProperty("content", "每天看视频、邀好友，养龙分红拿不停。");
            welcome.addProperty("createTime", now);
            notices.add(welcome);
            for (String key : new ArrayList<>(auction.keySet())) auction.remove(key);
            auction.addProperty("issue", "1");
            auction.addProperty("amount", 100);
            auction.addProperty("nickname", "");
            auction.addProperty("headPic", "");
            auction.addProperty("startTime", now);
            auction.addProperty("endTime", now + 24 * 3600_000L);
            auction.addProperty("state", 1);
            bids.clear();
            uploads = 0;
        });
        server.on("users/status/new", r -> {
            if (r.user == null) return relogin();
            JsonObject d = new JsonObject();
            d.addProperty("bdProgress", DragonRoutes.progress(r.user)[0]);
            d.addProperty("calcPower", r.user.calcPower);
            d.addProperty("treasureNum", r.user.treasureNum);
            d.addProperty("klbc", r.user.klbc);
            d.addProperty("balance", r.user.balance);
            Long read = noticesRead.get(r.user.id);
            d.addProperty("mailFlag", !notices.isEmpty()
                    && (read == null || notices.get(0).get("createTime").getAsLong() > read));
            return ok(d);
        });
        server.on("notice/list", r -> {
            if (r.user == null) return relogin();
            noticesRead.put(r.user.id, System.currentTimeMillis());
            JsonObject d = new JsonObject();
            d.add("list", array(page(notices, r)));
            return ok(d);
        });
        server.on("users/prop/log", r -> {
            if (r.user == null) return relogin();
            List<JsonObject> rows = new ArrayList<>();
            JsonObject sources = new JsonObject();
            for (ApiStubServer.PropLog log : server.propLogs(r.user, r.intParam("propType"))) {
                JsonObject row = new JsonObject();
                row.addProperty("source", log.source);
                row.addProperty("comment", log.comment);
                row.addProperty("createTime", log.createTime);
                row.addProperty("type", log.num >= 0 ? 1 : 2);
                row.addProperty("num", Math.abs(log.num));
                rows.add(row);
                sources.addProperty(log.source, "gift".equals(log.source) ? "算力转赠" : log.source);
            }
            JsonObject d = new JsonObject();
            d.add("sourceMap", sources);
            d.add("list", array(page(rows, r)));
            return ok(d);
        });
        server.on("users/headPic/upload", r -> {
            if (r.user == null) return relogin();
            if (!r.params.containsKey("file.bytes")) return fail(0, "请选择头像");
            String path = "/static/head/" + r.user.id + "-" + (++uploads) + ".jpg";
            server.files.put(path, r.param("file.bytes").getBytes(StandardCharsets.ISO_8859_1));
            r.user.headPic = server.baseUrl() + path;
            JsonObject d = new JsonObject();
            d.addProperty("headPic", r.user.headPic);
            return ok(d);
        });
        server.on("auction/info", r -> {
            if (r.user == null) return relogin();
            JsonObject d = new JsonObject();
            d.add("crtIssueAuc", auction);
            return ok(d);
        });
        server.on("auction/record/list", r -> {
            if (r.user == null) return relogin();
            JsonObject d = new JsonObject();
            d.add("list", array(page(bids, r)));
            return ok(d);
        });
        server.on("auction/bid", r -> {
            if (r.user == null) return relogin();
            if (System.currentTimeMillis() > auction.get("endTime").getAsLong()) return fail(0, "本期竞拍已结束");
            int index = r.intParam("bidIndex");
            if (index < 0 || index >= BID_RAISES.length) return fail(0, "请选择加价额度");
            int amount = auction.get("amount").getAsInt();
            JsonObject d = new JsonObject();
            if (r.intParam("crtBidAmount") != amount) {     // someone bid in between
                d.addProperty("bid", false);
                d.add("crtIssueAuc", auction);
                return ok(d);
            }
            int price = amount + BID_RAISES[index];
            if (r.user.calcPower < price) return fail(0, "您的算力不足");
            auction.addProperty("amount", price);
            auction.addProperty("nickname", r.user.nickname);
            auction.addProperty("headPic", r.user.headPic);
            JsonObject bid = new JsonObject();
            bid.addProperty("nickname", r.user.nickname);
            bid.addProperty("headPic", r.user.headPic);
            bid.addProperty("amount", price);
            bids.add(0, bid);
            d.addProperty("bid", true);
            d.add("crtIssueAuc", auction);
            d.add("newRecord", bid);
            return ok(d);
        });
        server.on("calcPower/gift", r -> {
            if (r.user == null) return relogin();
            int index = r.intParam("index");
            if (index < 0 || index >= GIFTS.length) return fail(0, "转赠数量有误");
            int num = GIFTS[index];
            ApiStubServer.User to = null;
            for (ApiStubServer.User u : server.users()) if (u.ivtCode.equalsIgnoreCase(r.param("ivtCode"))) to = u;
            if (to == null) return fail(0, "邀请码不存在");
            if (to == r.user) return fail(0, "不能转赠给自己");
            if (r.user.calcPower - KEPT_POWER < num) return fail(0, "可转赠算力不足");
            if (r.user.lv < GIFT_LEVEL) return fail(0, "您的等级不足37级，无法转赠算力");
            if (r.user.outCash < REAL_NAME_CASH) return fail(0, "您不是实名用户，无法转赠算力");
            r.user.calcPower -= num;
            to.calcPower += num;
            server.addPropLog(r.user, 1, -num, "gift", "转赠给" + to.nickname);
            server.addPropLog(to, 1, num, "gift", "获赠自" + r.user.nickname);
            JsonObject d = new JsonObject();
            d.addProperty("calcPower", r.user.calcPower);
            return ok(d);
        });
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }
}

// Part of the stand-in for the game's server (not rebuilt): in-memory, loopback only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.ApiStubServer.fail;
import static stubserver.ApiStubServer.ok;
import static stubserver.ApiStubServer.page;
import static stubserver.ApiStubServer.relogin;

/**
 * The server stand-in's endpoints for invites, team income, referer binding and social info. The
 * team is read off the users' referer links (a visitor login that carries a referer, or a bound
 * invite code); a friend's income for the team comes from the videos the friend watched today
 * (dailyAdCount), a spread friend's at half the rate of a direct one.
 */
final class TeamRoutes {

    static final double VIDEO_BONUS = 0.01;     // yuan per video of a direct friend
    static final double STAGE_RMB = 10;         // the first stage's goal
    static final double STAGE_RATE = 1;

    private TeamRoutes() {
    }

    static void register(ApiStubServer server) {
        server.on("users/invite/info/new", r -> r.user == null ? relogin() : ok(info(server, r.user)));
        server.on("users/invite/list", r -> {
            if (r.user == null) return relogin();
            int type = r.intParam("type");
            List<ApiStubServer.User> all = type == 1 ? spread(server, r.user)
                    : type == 2 ? locked(server, r.user) : direct(server, r.user);
            JsonArray list = new JsonArray();
            for (ApiStubServer.User f : page(all, r)) {
                list.add(card(f, (type == 1 ? f.refererVisible2 : f.refererVisible) == 1));
            }
            JsonObject d = new JsonObject();
            d.addProperty("num", all.size());
            d.add("list", list);
            return ok(d);
        });
        server.on("users/invite/num", r -> {
            if (r.user == null) return relogin();
            ApiStubServer.User q = server.userById(r.param("queryUser"));
            if (q == null) return fail(0, "用户不存在");
            JsonObject d = new JsonObject();
            d.addProperty("inviteNum1", direct(server, q).size());
            d.addProperty("inviteNum2", spread(server, q).size());
            return ok(d);
        });
        server.on("users/team/profit/log", r -> {
            if (r.user == null) return relogin();
            // only today's row exists: the team's videos are counted per day
            JsonArray list = new JsonArray();
            double b1 = bonus(direct(server, r.user), 1), b2 = bonus(spread(server, r.user), 2);
            if (r.intParam("pageIndex") == 0 && b1 + b2 > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("createTime", System.currentTimeMillis());
                row.addProperty("activeBonus1", b1);
                row.addProperty("activeBonus2", b2);
                row.addProperty("rate", STAGE_RATE);
                row.addProperty("profit", (b1 + b2) * STAGE_RATE);
                list.add(row);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });
        server.on("users/bindReferer", r -> {
            if (r.user == null) return relogin();
            if (!r.user.referer.isEmpty()) return fail(0, "您已经填写过邀请码");
            ApiStubServer.User inviter = null;
            for (ApiStubServer.User u : server.users()) {
                if (u.id.equals(r.param("referer")) || u.ivtCode.equalsIgnoreCase(r.param("ivtCode"))) inviter = u;
            }
            if (inviter == null) return fail(0, "邀请码不存在");
            for (ApiStubServer.User up = inviter; up != null; up = server.userById(up.referer)) {
                if (up == r.user) return fail(0, "不能填写自己或好友的邀请码");
            }
            r.user.referer = inviter.id;
            return ok(new JsonObject());
        });
        server.on("users/update/info", r -> {
            if (r.user == null) return relogin();
            if (r.param("nickname").trim().isEmpty()) return fail(0, "昵称不能为空");
            r.user.nickname = r.param("nickname").trim();
            return ok(new JsonObject());
        });
        server.on("users/auth/real", r -> {
            if (r.user == null) return relogin();
            if (r.param("name").trim().isEmpty()) return fail(0, "请填写真实姓名");
            r.user.realName = r.param("name").trim();
            r.user.auth = 1;
            JsonObject d = new JsonObject();
            d.addProperty("auth", r.user.auth);
            return ok(d);
        });
        server.on("users/privacy/bind", r -> {
            if (r.user == null) return relogin();
            r.user.wx = r.param("wx");
            r.user.qq = r.param("qq");
            return ok(new JsonObject());
        });
        server.on("users/privacy/settings", r -> {
            if (r.user == null) return relogin();
            r.user.refererVisible = r.intParam("refererVisible");
            r.user.refererVisible2 = r.intParam("refererVisible2");
            r.user.inviteVisible = r.intParam("inviteVisible");
            return ok(new JsonObject());
        });
    }

    private static JsonObject info(ApiStubServer server, ApiStubServer.User u) {
        List<ApiStubServer.User> direct = direct(server, u), spread = spread(server, u), locked = locked(server, u);
        double b1 = bonus(direct, 1), b2 = bonus(spread, 2), all = (b1 + b2) * STAGE_RATE;
        JsonObject d = new JsonObject();
        d.addProperty("activeBonus1", b1);
        d.addProperty("activeBonus2", b2);
        d.addProperty("allActiveBonus", all);
        d.addProperty("ystdActiveBonus1", 0);
        d.addProperty("ystdActiveBonus2", 0);
        d.addProperty("allYstdActiveBonus", 0);
        d.addProperty("accActiveBonus", all);
        d.addProperty("stageProgress", all / STAGE_RMB);
        JsonObject stage = new JsonObject();
        stage.addProperty("id", 1);
        stage.addProperty("rmb", STAGE_RMB);
        d.add("stageInfo", stage);
        d.addProperty("rate", STAGE_RATE);
        d.addProperty("ystdRate", STAGE_RATE);
        d.addProperty("inviteNum", direct.size());
        d.addProperty("inviteNum2", spread.size());
        d.addProperty("lockInviteNum", locked.size());
        d.addProperty("invalidInviteNum", locked.size());
        d.addProperty("invalidActiveBonus", bonus(locked, 1));
        JsonArray heads = new JsonArray();
        for (ApiStubServer.User f : direct) if (f.headPic != null && !f.headPic.isEmpty()) heads.add(f.headPic);
        d.add("headPics", heads);
        ApiStubServer.User inviter = server.userById(u.referer);
        if (inviter != null) {
            d.addProperty("referer", inviter.id);
            d.addProperty("refererInviteNum", direct(server, inviter).size());
            d.addProperty("refererAccActiveBonus",
                    (bonus(direct(server, inviter), 1) + bonus(spread(server, inviter), 2)) * STAGE_RATE);
            d.add("refererInfo", card(inviter, inviter.inviteVisible == 1));
        }
        return d;
    }

    /** One user as RefererInfo; WeChat and QQ only when that user opened them to the viewer. */
    private static JsonObject card(ApiStubServer.User f, boolean open) {
        JsonObject c = new JsonObject();
        c.addProperty("id", f.id);
        c.addProperty("ivtCode", f.ivtCode);
        c.addProperty("auth", f.auth);
        c.addProperty("regDate", f.regDate);
        c.addProperty("lv", f.lv);
        c.addProperty("tel", f.tel);
        c.addProperty("nickname", f.nickname);
        c.addProperty("headPic", f.headPic);
        c.addProperty("wx", open ? f.wx : "");
        c.addProperty("qq", open ? f.qq : "");
        c.addProperty("referer", f.referer);
        c.addProperty("privacyOpen", open);
        return c;
    }

    private static List<ApiStubServer.User> direct(ApiStubServer server, ApiStubServer.User u) {
        List<ApiStubServer.User> out = new ArrayList<>();
        for (ApiStubServer.User f : server.users()) if (u.id.equals(f.referer)) out.add(f);
        return out;
    }

    private static List<ApiStubServer.User> spread(ApiStubServer server, ApiStubServer.User u) {
        List<ApiStubServer.User> out = new ArrayList<>();
        for (ApiStubServer.User f : direct(server, u)) out.addAll(direct(server, f));
        return out;
    }

    /** Direct friends without a real name: their share waits until they verify. */
    private static List<ApiStubServer.User> locked(ApiStubServer server, ApiStubServer.User u) {
        List<ApiStubServer.User> out = new ArrayList<>();
        for (ApiStubServer.User f : direct(server, u)) if (f.auth != 1) out.add(f);
        return out;
    }

    private static double bonus(List<ApiStubServer.User> friends, int level) {
        double sum = 0;
        for (ApiStubServer.User f : friends) sum += f.dailyAdCount * VIDEO_BONUS / level;
        return sum;
    }

}

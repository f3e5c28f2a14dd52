// Part of the stand-in for the game's server (not rebuilt): in-memory, loopback only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.ApiStubServer.RELOGIN_MSG;
import static stubserver.ApiStubServer.fail;
import static stubserver.ApiStubServer.ok;

/**
 * The server stand-in's endpoints for withdrawals, the dragon-coin exchange, Alipay and phone binding, income records.
 * A withdrawal or an exchange needs a bound phone (code -3 otherwise) and enough balance or dragon coins; each one is
 * kept as a record (under review) that users/rvnExpd/list pages through, newest first.
 */
public final class WalletRoutes {

    /** One row of the income and expense list. */
    private static final class Record {
        String title, comment;
        double amount;
        int type, status;
        long createTime;
    }

    /** A verification code sent to a phone number. */
    private static final class Code {
        String code;
        long sentAt;
    }

    static final int WAIT_SEC = 60;
    /** Withdrawal tiers after the first one; 3% fee. */
    private static final double[] AMOUNTS = {1, 5, 10, 20, 50, 100};
    /** Dragon-coin exchange tiers: 10000 dragon coins make one yuan. */
    private static final int[] KLBC = {3000, 10000, 20000, 50000, 100000, 200000, 500000};

    private static final Map<String, List<Record>> records = new HashMap<>();  // by user id
    private static final Map<String, Code> codes = new java.util.concurrent.ConcurrentHashMap<>();  // by phone
    private static final Random random = new Random();

    private WalletRoutes() {
    }

    static void register(ApiStubServer server) {
        server.onReset(() -> {
            records.clear();
            codes.clear();
        });
        server.on("userOrder/amountList/new", r -> {
            if (r.user == null) return fail(-1, RELOGIN_MSG);
            JsonArray list = new JsonArray();
            for (JsonObject tier : amountTiers(r.user)) list.add(tier);
            JsonObject d = new JsonObject();
            d.add("amountList", list);
            return ok(d);
        });
        server.on("userOrder/withdraws/new", r -> {
            ApiStubServer.User u = r.user;
            if (u == null) return fail(-1, RELOGIN_MSG);
            JsonObject tier = null;
            for (JsonObject t : amountTiers(u)) if (t.get("id").getAsString().equals(r.param("amountId"))) tier = t;
            if (tier == null) return fail(0, "提现金额不存在");
            boolean alipay = "1".equals(r.param("wdType"));
            if (alipay && u.alipayAccount.isEmpty()) return fail(0, "请先完善支付宝信息");
            if (u.tel.isEmpty()) return fail(-3, "提现前需要绑定手机号");
            double amount = tier.get("amount").getAsDouble();
            if (amount > u.balance) return fail(0, "您的余额不足");
            u.balance = round2(u.balance - amount);
            u.outCash = round2(u.outCash + amount);
            addRecord(u, alipay ? "支付宝提现" : "微信提现", alipay ? "提现至支付宝 " + u.alipayAccount : "提现至微信",
                    amount, alipay ? -2 : -1);
            JsonObject d = new JsonObject();
            d.addProperty("crtOutCash", amount);
            d.addProperty("outCash", u.outCash);
            return ok(d);
        });
        server.on("userOrder/amountList/klbc", r -> {
            if (r.user == null) return fail(-1, RELOGIN_MSG);
            JsonArray list = new JsonArray();
            for (int klbc : KLBC) list.add(klbcTier(klbc));
            JsonObject d = new JsonObject();
            d.add("amountList", list);
            return ok(d);
        });
        server.on("userOrder/withdraws/klbc", r -> {
            ApiStubServer.User u = r.user;
            if (u == null) return fail(-1, RELOGIN_MSG);
            JsonObject tier = null;
            for (int klbc : KLBC) if (("k" + klbc).equals(r.param("wId"))) tier = klbcTier(klbc);
            if (tier == null) return fail(0, "兑换档位不存在");
            if (u.tel.isEmpty()) return fail(-3, "提现前需要绑定手机号");
            int klbc = tier.get("klbc").getAsInt();
            double rmb = tier.get("rmb").getAsDouble();
            if (klbc > u.klbc) return fail(0, "您的龙币不足");
            u.klbc -= klbc;
            String comment = klbc + "龙币兑换" + BigDecimal.valueOf(rmb).stripTrailingZeros().toPlainString() + "元";
            server.addPropLog(u, 3, -klbc, "exchange", comment);
            addRecord(u, "龙币兑换", comment, rmb, -3);
            JsonObject d = new JsonObject();
            d.addProperty("klbc", u.klbc);
            d.addProperty("withdrawRmb", rmb);
            return ok(d);
        });
        server.on("users/account/bindAlipay", r -> {
            if (r.user == null) return fail(-1, RELOGIN_MSG);
            if (r.param("accountName").trim().isEmpty() || r.param("account").trim().isEmpty()) {
                return fail(0, "请输入正确的支付宝信息");
            }
            r.user.alipayName = r.param("accountName").trim();
            r.user.alipayAccount = r.param("account").trim();
            return ok(new JsonObject());
        });
        server.on("users/tel/auth", r -> {
            if (r.user == null) return fail(-1, RELOGIN_MSG);
            String tel = r.param("tel");
            if (!tel.matches("1\\d{10}")) return fail(0, "手机号格式不正确");
            if (boundToOther(server, tel, r.user)) return fail(0, "该手机号已被其他账号绑定");
            Code sent = codes.get(tel);
            long now = System.currentTimeMillis();
            if (sent != null && now - sent.sentAt < WAIT_SEC * 1000L) return fail(0, "验证码已发送，请稍后再试");
            Code c = new Code();
            c.code = String.format("%06d", random.nextInt(1_000_000));
            c.sentAt = now;
            codes.put(tel, c);
            JsonObject d = new JsonObject();
            d.addProperty("waitSec", WAIT_SEC);
            return ok(d);
        });
        server.on("users/tel/bind", r -> {
            if (r.user == null) return fail(-1, RELOGIN_MSG);
            String tel = r.param("tel");
            Code sent = codes.get(tel);
            if (sent == null || !sent.code.equals(r.param("code"))) return fail(0, "验证码错误");
            if (boundToOther(server, tel, r.user)) return fail(0, "该手机号已被其他账号绑定");
            r.user.tel = tel;
            codes.remove(tel);
            return ok(new JsonObject());
        });
        server.on("users/rvnExpd/list", r -> {
            if (r.user == null) return fail(-1, RELOGIN_MSG);
            List<Record> all = records.getOrDefault(r.user.id, new ArrayList<>());
            JsonArray list = new JsonArray();
            for (Record rec : ApiStubServer.page(all, r)) {
                JsonObject o = new JsonObject();
                o.addProperty("title", rec.title);
                o.addProperty("createTime", rec.createTime);
                o.addProperty("comment", rec.comment);
                o.addProperty("amount", rec.amount);
                o.addProperty("type", rec.type);
                o.addProperty("status", rec.status);
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ok(d);
        });
    }

    /** The code last sent to a phone number by users/tel/auth (what the SMS would carry); null when none. */
    public static String sentCode(String tel) {
        Code c = codes.get(tel);
        return c == null ? null : c.code;
    }

    /** A new user's first withdrawal may be 0.3 yuan without fee (type 1, the "new user" tile); then the usual tiers. */
    private static List<JsonObject> amountTiers(ApiStubServer.User u) {
        List<JsonObject> tiers = new ArrayList<>();
        boolean withdrawn = false;
        for (Record rec : records.getOrDefault(u.id, new ArrayList<>())) withdrawn |= rec.type == -1 || rec.type == -2;
        if (!withdrawn) tiers.add(amountTier("new", ApiStubServer.NEW_USER_BONUS, 0, 1));
        for (double a : AMOUNTS) tiers.add(amountTier("a" + (int) a, a, 0.03, 0));
        return tiers;
    }

    private static JsonObject amountTier(String id, double amount, double rate, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("amount", amount);
        o.addProperty("actualAmount", round2(amount * (1 - rate)));
        o.addProperty("rate", rate);
        o.addProperty("type", type);
        return o;
    }

    private static JsonObject klbcTier(int klbc) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "k" + klbc);
        o.addProperty("klbc", klbc);
        o.addProperty("rmb", klbc / 10000.0);
        return o;
    }

    private static void addRecord(ApiStubServer.User u, String title, String comment, double amount, int type) {
        Record rec = new Record();
        rec.title = title;
        rec.comment = comment;
        rec.amount = amount;
        rec.type = type;
        rec.status = 0;
        rec.createTime = System.currentTimeMillis();
        records.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, rec);
    }

    private static boolean boundToOther(ApiStubServer server, String tel, ApiStubServer.User me) {
        for (ApiStubServer.User u : server.users()) if (u != me && tel.equals(u.tel)) return true;
        return false;
    }

    private static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}

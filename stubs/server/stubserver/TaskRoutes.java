// Part of the stand-in for the game's server (not rebuilt): in-memory, loopback only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's endpoints for the working tab's tasks (tasks/*). A fixed catalogue of tasks
 * (daily tasks, classify 1; ad tasks, classify 2); each user's progress and state of each task are
 * kept per user. State 0 open, 2 award to claim, 3 done. Ad-task opts: 1 the app reports the start,
 * 2 a finish grants the award at once (else the task waits in state 2 for tasks/awards), 3 the app
 * finishes it by itself once the app is installed. finish/awards raise the user's dragon coins once
 * per completion; notify answers the dragon coins granted since the previous notify. A finished
 * reward-video task (types 201, 202, 204, 205) counts as one video the user watched.
 */
final class TaskRoutes {

    private TaskRoutes() {
    }

    /** One task of the catalogue; goal is the progress (classify 1) or the count (classify 2). */
    private static final class Task {
        final int id, classify, type, klbc, goal, cooldown;
        final String title, desc;
        final int[] opts;
        final JsonObject params = new JsonObject();

        Task(int id, int classify, int type, String title, String desc, int klbc, int goal, int cooldown, int... opts) {
            this.id = id;
            this.classify = classify;
            this.type = type;
            this.title = title;
            this.desc = desc;
            this.klbc = klbc;
            this.goal = goal;
            this.cooldown = cooldown;
            this.opts = opts;
        }

        boolean has(int opt) {
            for (int o : opts) if (o == opt) return true;
            return false;
        }
    }

    /** One user's record of one task: progress (classify 1) or count done (classify 2). */
    private static final class Progress {
        int done, state;
        long startedAt, readyAt;
    }

    /** A browsing task's time on the page, in seconds. */
    static final int BROWSE_SECONDS = 3;
    static final String DOWNLOAD_PACKAGE = "com.example.longbao";

    private static final List<Task> tasks = new ArrayList<>();
    private static final Map<String, Map<Integer, Progress>> progress = new HashMap<>();
    private static final Map<String, ApiStubServer.PropLog> lastNotified = new HashMap<>();

    static void register(ApiStubServer server) {
        String base = server.baseUrl();
        tasks.clear();
        tasks.add(new Task(1, 1, 104, "每日登录", "登录即可领取", 5, 1, 0));
        tasks.add(new Task(2, 1, 101, "养龙小游戏", "在首页玩游戏养龙", 5, 3, 0));
        tasks.add(new Task(3, 1, 103, "参与天天夺龙", "参与一次夺龙", 5, 1, 0));
        tasks.add(new Task(4, 1, 105, "完成一次提现", "任意金额提现一次", 10, 1, 0));
        tasks.add(new Task(5, 1, 106, "闲玩试玩", "试玩任意一款游戏", 10, 1, 0));
        tasks.add(new Task(11, 2, 201, "看视频领龙币", "完整观看一段视频", 10, 1, 0, 1, 2));
        tasks.add(new Task(12, 2, 202, "看短视频领龙币", "完整观看一段视频", 10, 3, 30, 1, 2));
        tasks.add(new Task(13, 2, 205, "看激励视频", "完整观看一段视频", 8, 2, 30, 2));
        Task browse = new Task(14, 2, 301, "浏览资讯", "浏览页面" + BROWSE_SECONDS + "秒", 6, 1, 0, 1);
        browse.params.addProperty("url", base + "/static/news.html");
        browse.params.addProperty("taskTime", BROWSE_SECONDS);
        tasks.add(browse);
        Task download = new Task(15, 2, 206, "下载体验龙宝", "下载安装并打开", 20, 1, 0, 2, 3);
        download.params.addProperty("packageName", DOWNLOAD_PACKAGE);
        download.params.addProperty("downUrl", base + "/download/longbao.apk");
        download.params.addProperty("appName", "龙宝");
        tasks.add(download);
        server.onReset(() -> {
            progress.clear();
            lastNotified.clear();
        });

        server.on("tasks/list", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            JsonArray banners = new JsonArray();
            banners.add(banner(base + "/static/banner_xianwan.png", 0));
            banners.add(banner(base + "/static/banner_game.png", 1));
            JsonArray daily = new JsonArray();
            JsonArray ads = new JsonArray();
            for (Task t : tasks) (t.classify == 1 ? daily : ads).add(item(t, of(r.user, t)));
            JsonObject d = new JsonObject();
            d.add("extImgs", banners);
            d.add("list1", daily);
            d.add("list2", ads);
            return ApiStubServer.ok(d);
        });
        server.on("tasks/start", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            Task t = task(r.param("taskId"));
            if (t == null) return ApiStubServer.fail(0, "任务不存在");
            Progress p = of(r.user, t);
            p.startedAt = System.currentTimeMillis();
            return ApiStubServer.ok(item(t, p));
        });
        server.on("tasks/finish", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            Task t = task(r.param("taskId"));
            if (t == null) return ApiStubServer.fail(0, "任务不存在");
            Progress p = of(r.user, t);
            long now = System.currentTimeMillis();
            if (p.state == 3) return ApiStubServer.fail(0, "任务已完成");
            if (p.state == 2) return ApiStubServer.fail(0, "任务奖励待领取");
            if (now < p.readyAt) return ApiStubServer.fail(0, "请稍后再来");
            if (t.has(1) && p.startedAt == 0) return ApiStubServer.fail(0, "任务还没有开始");
            int taskTime = t.params.has("taskTime") ? t.params.get("taskTime").getAsInt() : 0;
            if (now - p.startedAt < taskTime * 1000L) return ApiStubServer.fail(0, "浏览时间不够");
            p.startedAt = 0;
            if (t.type == 201 || t.type == 202 || t.type == 204 || t.type == 205) {   // a reward video watched
                r.user.adCount++;
                r.user.dailyAdCount++;
            }
            if ("true".equals(r.param("awards"))) return grant(server, r.user, t, p);
            p.state = 2;
            return reply(r.user, t, p, 0);
        });
        server.on("tasks/awards", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            Task t = task(r.param("taskId"));
            if (t == null) return ApiStubServer.fail(0, "任务不存在");
            Progress p = of(r.user, t);
            if (p.state != 2) return ApiStubServer.fail(0, p.state == 3 ? "奖励已领取" : "任务还没有完成");
            return grant(server, r.user, t, p);
        });
        server.on("tasks/notify", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            JsonArray list = new JsonArray();
            List<ApiStubServer.PropLog> logs = server.propLogs(r.user, 3);   // newest first
            ApiStubServer.PropLog last = lastNotified.get(r.user.id);
            for (ApiStubServer.PropLog log : logs) {
                if (log == last) break;
                if (log.num <= 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("type", 1);
                o.addProperty("content", log.num);
                o.addProperty("title", log.comment);
                list.add(o);
            }
            if (!logs.isEmpty()) lastNotified.put(r.user.id, logs.get(0));
            JsonObject d = new JsonObject();
            d.add("list", list);
            return ApiStubServer.ok(d);
        });
    }

    /** Pays the task's dragon coins for one completion and moves the task on. */
    private static String grant(ApiStubServer server, ApiStubServer.User u, Task t, Progress p) {
        u.klbc += t.klbc;
        server.addPropLog(u, 3, t.klbc, "task", t.title);
        if (t.classify == 1) {
            p.state = 3;
        } else {
            p.done++;
            p.state = p.done >= t.goal ? 3 : 0;
            if (p.state == 0) p.readyAt = System.currentTimeMillis() + t.cooldown * 1000L;
        }
        return reply(u, t, p, t.klbc);
    }

    private static String reply(ApiStubServer.User u, Task t, Progress p, int addKlbc) {
        JsonObject d = new JsonObject();
        d.addProperty("addKlbc", addKlbc);
        d.addProperty("klbc", u.klbc);
        d.add("data", item(t, p));
        return ApiStubServer.ok(d);
    }

    /** The user's record of a task; a daily task's progress follows what the user has done. */
    private static Progress of(ApiStubServer.User u, Task t) {
        Progress p = progress.computeIfAbsent(u.id, k -> new HashMap<>()).computeIfAbsent(t.id, k -> new Progress());
        if (t.classify == 1 && p.state == 0) {
            if (t.type == 104) p.done = 1;                      // signed in today
            if (t.type == 105 && u.outCash > 0) p.done = 1;     // has withdrawn
            if (p.done >= t.goal) p.state = 2;
        }
        return p;
    }

    private static Task task(String id) {
        for (Task t : tasks) if (String.valueOf(t.id).equals(id)) return t;
        return null;
    }

    private static JsonObject item(Task t, Progress p) {
        JsonObject o = new JsonObject();
        o.addProperty("taskId", t.id);
        o.addProperty("classify", t.classify);
        o.addProperty("type", t.type);
        o.addProperty("state", p.state);
        o.addProperty("title", t.title);
        o.addProperty("desc", t.desc);
        o.addProperty("klbc", t.klbc);
        if (t.classify == 1) {
            o.addProperty("userProgress", Math.min(p.done, t.goal));
            o.addProperty("progress", t.goal);
        } else {
            o.addProperty("userNum", p.done);
            o.addProperty("num", t.goal);
            long wait = p.readyAt - System.currentTimeMillis();
            o.addProperty("limitTime", wait > 0 ? (int) ((wait + 999) / 1000) : 0);
        }
        JsonArray opts = new JsonArray();
        for (int opt : t.opts) opts.add(opt);
        o.add("opts", opts);
        o.add("params", t.params);
        return o;
    }

    private static JsonObject banner(String url, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("type", type);
        return o;
    }
}

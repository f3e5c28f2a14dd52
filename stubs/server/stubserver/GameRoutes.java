// Part of the stand-in for the game's server (not rebuilt): in-memory, loopback only.
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's endpoints for the game bridge's reports: the ad-click report (GET
 * game/api/p/partner/ad/call/click, no params of its own) counts the user's ad clicks.
 */
final class GameRoutes {

    private GameRoutes() {
    }

    private static final Map<String, Integer> clicks = new HashMap<>();

    static void register(ApiStubServer server) {
        server.onReset(clicks::clear);
        server.on("game/api/p/partner/ad/call/click", r -> {
            if (r.user == null) return ApiStubServer.fail(-1, ApiStubServer.RELOGIN_MSG);
            JsonObject d = new JsonObject();
            d.addProperty("clickCount", clicks.merge(r.user.id, 1, Integer::sum));
            return ApiStubServer.ok(d);
        });
    }
}

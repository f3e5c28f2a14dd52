package stubserver;

/** The server stand-in's endpoints for the game bridge's reports. */
final class GameRoutes {

    private GameRoutes() {
    }

    static void register(ApiStubServer server) {
    }
}

package stubserver;

/** The server stand-in's endpoints for the daily draw (treasure/*). */
final class DrawRoutes {

    private DrawRoutes() {
    }

    static void register(ApiStubServer server) {
    }
}

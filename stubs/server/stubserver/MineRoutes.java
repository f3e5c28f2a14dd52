package stubserver;

/** The server stand-in's endpoints for the mine tab: status, prop log, avatar, auction, computing-power gifts. */
final class MineRoutes {

    private MineRoutes() {
    }

    static void register(ApiStubServer server) {
    }
}

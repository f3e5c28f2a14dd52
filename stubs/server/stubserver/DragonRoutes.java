package stubserver;

/** The server stand-in's endpoints for the dividend dragons (users/bd/*, dinosaurs/*). */
final class DragonRoutes {

    private DragonRoutes() {
    }

    static void register(ApiStubServer server) {
    }
}

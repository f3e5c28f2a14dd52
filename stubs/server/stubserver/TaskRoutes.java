package stubserver;

/** The server stand-in's endpoints for the working tab's tasks (tasks/*). */
final class TaskRoutes {

    private TaskRoutes() {
    }

    static void register(ApiStubServer server) {
    }
}

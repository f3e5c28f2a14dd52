package stubserver;

/** The server stand-in's endpoints for invites, team income, referer binding and social info. */
final class TeamRoutes {

    private TeamRoutes() {
    }

    static void register(ApiStubServer server) {
    }
}

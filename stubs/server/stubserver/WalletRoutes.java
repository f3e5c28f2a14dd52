package stubserver;

/** The server stand-in's endpoints for withdrawals, the dragon-coin exchange, Alipay and phone binding, income records. */
final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(ApiStubServer server) {
    }
}

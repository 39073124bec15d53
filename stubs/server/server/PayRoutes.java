package server;

/**
 * The server stand-in's paths for catalog, orders, purchased items, subscriptions and receipt validation.
 */
final class PayRoutes {

    private PayRoutes() {
    }

    static void install(SdkServerStandIn server) {
    }
}

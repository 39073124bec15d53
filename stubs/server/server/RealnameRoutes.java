package server;

/**
 * The server stand-in's paths for ID cards, real-name state, play time and paid amounts per account.
 */
final class RealnameRoutes {

    private RealnameRoutes() {
    }

    static void install(SdkServerStandIn server) {
    }
}

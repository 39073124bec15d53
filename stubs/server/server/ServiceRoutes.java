package server;

/**
 * The server stand-in's paths for customer service, rank, cloud files, redeem codes, invite bonus, push and banners.
 */
final class ServiceRoutes {

    private ServiceRoutes() {
    }

    static void install(SdkServerStandIn server) {
    }
}

package server;

/**
 * The paths of the SDK's backend that the server stand-in serves, each computing its answer
 * from the request and the in-memory state of its area.
 */
public final class ServerRoutes {

    private ServerRoutes() {
    }

    public static SdkServerStandIn install(SdkServerStandIn server) {
        ConfigRoutes.install(server);
        AccountRoutes.install(server);
        RealnameRoutes.install(server);
        PayRoutes.install(server);
        AnalyticsRoutes.install(server);
        ServiceRoutes.install(server);
        AdsRoutes.install(server);
        return server;
    }
}

package server;

/**
 * The paths of the SDK's backend that the server stand-in serves, each computing its answer
 * from the request and the in-memory state below.
 */
public final class ServerRoutes {

    private ServerRoutes() {
    }

    public static SdkServerStandIn install(SdkServerStandIn server) {
        return server;
    }
}

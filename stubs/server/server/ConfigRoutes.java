package server;

/**
 * The server stand-in's paths for start-up: config/init and the other config, role, language, IPv4 and serve-state paths.
 */
final class ConfigRoutes {

    private ConfigRoutes() {
    }

    static void install(SdkServerStandIn server) {
    }
}

package server;

/**
 * The server stand-in's paths for analytics events, attribution and system logs, kept so a run can show they arrived.
 */
final class AnalyticsRoutes {

    private AnalyticsRoutes() {
    }

    static void install(SdkServerStandIn server) {
    }
}

package server;

/**
 * The server stand-in's paths for accounts, session tokens, auth codes, links and invite codes.
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void install(SdkServerStandIn server) {
    }
}

package app.api;

/**
 * Holder of the response types that the network classes pass around.
 */
public final class ApiResponses {

    private ApiResponses() {
    }

    /**
     * A finished response, held by ConnectionWrapper in place of a connection.
     */
    public static class Result {
    }
}

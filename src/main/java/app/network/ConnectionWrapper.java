/*
 * Carries either a parsed API result or an open HTTPS connection. Only the field set by the chosen
 * constructor is non-null; the other getter returns null.
 */
package app.network;

import app.api.ApiResponses;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionWrapper {

    private ApiResponses.Result response;

    private HttpsURLConnection connection;

    public ConnectionWrapper(ApiResponses.Result response) {
        this.response = response;
    }

    public ConnectionWrapper(HttpsURLConnection connection) {
        this.connection = connection;
    }

    public ApiResponses.Result getResponse() {
        return response;
    }

    public HttpsURLConnection getConnection() {
        return connection;
    }

}

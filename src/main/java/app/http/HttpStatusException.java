/*
 * Carries an HTTP status code as an IOException, so it can pass through I/O error paths and be
 * read back with getStatusCode; -1 marks a missing code.
 */
package app.http;

import java.io.IOException;

public final class HttpStatusException extends IOException {

    private final int statusCode;

    public HttpStatusException(int statusCode) {
        // For example, a status of 404 gives the message "Http request failed with status code:
        // 404".
        this("Http request failed with status code: " + statusCode, statusCode);
    }

    public HttpStatusException(String message) {
        // -1 is the value callers see when only a message was given.
        this(message, -1);
    }

    public HttpStatusException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpStatusException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

package callback;

/**
 * Receives the result of an asynchronous database load (a map or list, or null when nothing was
 * found).
 */
public interface MapLoadCallback {

    void onResponse(Object response);
}

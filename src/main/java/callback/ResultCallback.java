package callback;

/**
 * Receives the outcome of a background lookup: a request code and the result (a list of
 * reservations, or null when the lookup failed).
 */
public interface ResultCallback {

    void onResult(int requestCode, Object result);
}

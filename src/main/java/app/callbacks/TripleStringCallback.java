package app.callbacks;

/**
 * Start hook and a result with a result code, a status and a message.
 */
public interface TripleStringCallback {
    void onStart();
    void onResult(String result, String status, String message);
}

package app.callbacks;

/**
 * Start hook and a result with status, message and data, without a result code.
 */
public interface TripleStringCallback {
    void onStart();
    void onResult(String status, String message, String data);
}

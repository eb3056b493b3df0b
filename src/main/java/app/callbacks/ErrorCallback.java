package app.callbacks;

/**
 * Reports an error as a numeric type and a message.
 */
public interface ErrorCallback {
    void onError(int type, String message);
}

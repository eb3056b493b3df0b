package app.callbacks;

/**
 * Reports a tapped category as its list position and name.
 */
public interface ErrorCallback {
    void onError(int position, String name);
}

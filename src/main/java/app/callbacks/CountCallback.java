package app.callbacks;

/**
 * Single-method callback delivering one list position, with no start hook.
 */
public interface CountCallback {
    void onResult(int position);
}

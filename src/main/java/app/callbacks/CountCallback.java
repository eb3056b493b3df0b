package app.callbacks;

/**
 * Single-method callback delivering one integer count, with no start hook.
 */
public interface CountCallback {
    void onResult(int count);
}

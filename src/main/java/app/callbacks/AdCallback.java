package app.callbacks;

/**
 * Reports that ad set-up has finished.
 */
public interface AdCallback {
    void onComplete();
}

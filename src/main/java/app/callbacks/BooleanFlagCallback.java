package app.callbacks;

/**
 * Same shape as FlagCallback, but the last flag is primitive and never null.
 */
public interface BooleanFlagCallback {
    void onStart();
    void onResult(String result, String status, String message, String name, String email, String phone, String image, boolean isReporter);
}

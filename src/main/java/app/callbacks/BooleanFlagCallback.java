package app.callbacks;

/**
 * Same shape as FlagCallback, but isLike is primitive and never null.
 */
public interface BooleanFlagCallback {
    void onStart();
    void onResult(String result, String status, String message, String comments, String tag, String views, String shares, boolean isLike);
}

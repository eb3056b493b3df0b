/*
 * Start hook, then a string result with counts and a nullable Boolean like flag.
 */
package app.callbacks;

public interface FlagCallback {
    void onStart();
    void onResult(String result, String status, String message, String comments, String tag, String views, String shares, Boolean isLike);
}

/*
 * Start hook, then a result whose counts and flags are all strings.
 */
package app.callbacks;

public interface DetailCallback {
    void onStart();
    void onResult(String result, String status, String message, String viewCount, String isLike, String isFavourite, String isMultipleTwu);
}

/*
 * Start hook, then a result with status, message and one data string.
 */
package app.callbacks;

public interface StringResultCallback {
    void onStart();
    void onResult(String result, String status, String message, String data);
}

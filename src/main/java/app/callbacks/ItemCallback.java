/*
 * Start hook, then a result with status, message and one Comment.
 */
package app.callbacks;

import app.core.models.Comment;

public interface ItemCallback {
    void onStart();
    void onResult(String result, String status, String message, Comment item);
}

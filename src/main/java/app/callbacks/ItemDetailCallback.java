package app.callbacks;

import app.core.models.Comment;

/**
 * Start hook and a result with status, message and one Comment.
 */
public interface ItemDetailCallback {
    void onStart();
    void onResult(String result, String status, String message, Comment item);
}

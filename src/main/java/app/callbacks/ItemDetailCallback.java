package app.callbacks;

import app.core.models.Comment;

/**
 * Start hook and a result with views, likes count and one Comment.
 */
public interface ItemDetailCallback {
    void onStart();
    void onResult(String result, String views, String likesCount, Comment item);
}

/*
 * Start hook, then a result code with a list of Comments.
 */
package app.callbacks;

import java.util.ArrayList;

import app.core.models.Comment;

public interface ListCallback {
    void onStart();
    void onResult(String result, ArrayList<Comment> items);
}

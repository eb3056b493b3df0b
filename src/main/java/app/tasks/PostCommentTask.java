/*
 * Sends a new comment and hands back a Comment built from the answer's "comment" object, so the
 * caller can show it without reloading the list.
 */
package app.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ItemDetailCallback;
import app.core.models.Comment;
import app.core.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Posts a comment (user_comment); calls back with (result, status, message, the new comment or null).
 */
public class PostCommentTask extends ApiTask {
    private final ItemDetailCallback callback;

    public PostCommentTask(ItemDetailCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) throws JSONException {
        JSONObject comment = json.optJSONObject("comment");
        // An answer without a "comment" object still reports "1" but carries a null comment, so
        // callers check for null before using it.
        callback.onResult("1", status, message, comment == null ? null : new Comment(comment));
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", "", "", null);
    }
}

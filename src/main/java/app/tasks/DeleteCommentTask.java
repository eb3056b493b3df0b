/*
 * Sends the delete request and passes on only the answer's status and message. The item argument
 * is null in both outcomes, and a failure reports "0" with empty strings.
 */
package app.tasks;

import org.json.JSONObject;

import app.callbacks.ItemCallback;
import app.core.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Deletes a comment (remove_comment); calls back with (result, status, message, null).
 */
public class DeleteCommentTask extends ApiTask {
    private final ItemCallback callback;

    public DeleteCommentTask(ItemCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) {
        callback.onResult("1", status, message, null);
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", "", "", null);
    }
}

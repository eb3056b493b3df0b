package app.core.tasks;

import org.json.JSONObject;

import app.callbacks.TripleStringCallback;
import okhttp3.RequestBody;

/**
 * Sends a news upload or edit (upload_news, edit_uploaded_news) and calls back with
 * (result, status, message).
 */
public class NewsUploadTask extends ApiTask {
    private final TripleStringCallback callback;

    public NewsUploadTask(TripleStringCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) {
        callback.onResult("1", status, message);
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", "", "");
    }
}

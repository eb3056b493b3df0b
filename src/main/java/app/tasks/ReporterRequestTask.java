package app.tasks;

import org.json.JSONObject;

import app.callbacks.TripleStringCallback;
import app.core.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Applies for reporter rights (reporter_request); calls back with (result, applied, message),
 * applied "1" when the application went in.
 */
public class ReporterRequestTask extends ApiTask {
    private final TripleStringCallback callback;

    public ReporterRequestTask(TripleStringCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) {
        callback.onResult("1", json.optString("applied", "0"), message);
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", "", "");
    }
}

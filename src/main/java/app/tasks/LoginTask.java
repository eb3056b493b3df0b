package app.tasks;

import org.json.JSONObject;

import app.core.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Logs in with email and password (user_login); calls back with the API's user object
 * (empty when refused or unreachable).
 */
public class LoginTask extends ApiTask {

    /**
     * Receives (result, status, message, user).
     */
    public interface Callback {
        void onStart();

        void onResult(String result, String status, String message, JSONObject user);
    }

    private final Callback callback;

    public LoginTask(Callback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) {
        JSONObject user = json.optJSONObject("user");
        callback.onResult("1", status, message, user == null ? new JSONObject() : user);
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", "", "", new JSONObject());
    }
}

/*
 * Splits the answer's "user" object into separate profile fields for the BooleanFlagCallback;
 * EditProfileTask reuses this handling unchanged.
 */
package app.tasks;

import org.json.JSONObject;

import app.callbacks.BooleanFlagCallback;
import app.core.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Loads the user's profile (user_profile); calls back with
 * (result, status, message, name, email, phone, image, reporter).
 */
public class LoadProfileTask extends ApiTask {
    private final BooleanFlagCallback callback;

    public LoadProfileTask(BooleanFlagCallback callback, RequestBody body) {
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
        // A missing "user" object is replaced by an empty one, so every field reads "" and
        // reporter reads false, while the result stays "1".
        if (user == null) {
            user = new JSONObject();
        }
        // reporter is true only for the string "1".
        callback.onResult("1", status, message, user.optString("name"), user.optString("email"),
                user.optString("phone"), user.optString("image"), user.optString("reporter").equals("1"));
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", "", "", "", "", "", "", false);
    }
}

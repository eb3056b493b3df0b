package app.tasks;

import app.callbacks.BooleanFlagCallback;
import okhttp3.RequestBody;

/**
 * Saves the user's profile (edit_profile); the answer has the same shape as LoadProfileTask's.
 */
public class EditProfileTask extends LoadProfileTask {

    public EditProfileTask(BooleanFlagCallback callback, RequestBody body) {
        super(callback, body);
    }
}

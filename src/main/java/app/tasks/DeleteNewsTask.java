package app.tasks;

import app.callbacks.TripleStringCallback;
import app.core.tasks.NewsUploadTask;
import okhttp3.RequestBody;

/**
 * Deletes one of the user's uploaded news (delete_news); calls back with (result, status, message)
 * like NewsUploadTask.
 */
public class DeleteNewsTask extends NewsUploadTask {

    public DeleteNewsTask(TripleStringCallback callback, RequestBody body) {
        super(callback, body);
    }
}

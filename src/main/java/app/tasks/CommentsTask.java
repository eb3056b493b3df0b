/*
 * Sends the request it is given and turns the answer's "data" array into Comment objects for the
 * ListCallback. An answer gives "1" with the list; a failure gives "0" with an empty list.
 */
package app.tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callbacks.ListCallback;
import app.core.models.Comment;
import app.core.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Loads one page of a news item's comments (get_comments), newest first.
 */
public class CommentsTask extends ApiTask {
    private final ListCallback callback;

    public CommentsTask(ListCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) throws JSONException {
        ArrayList<Comment> items = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        // A missing "data" array gives an empty list with result "1", not a failure. A non-object
        // element makes getJSONObject throw JSONException, which onAnswer passes on.
        for (int i = 0; data != null && i < data.length(); i++) {
            items.add(new Comment(data.getJSONObject(i)));
        }
        callback.onResult("1", items);
    }

    @Override
    protected void onFailure() {
        callback.onResult("0", new ArrayList<Comment>());
    }
}

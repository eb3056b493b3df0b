/*
 * Turns the API answer for categories or sources into Category objects and hands them to the list
 * callback on the main thread. onPreExecute signals the start before the request runs.
 */
package app.core.tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callbacks.ItemListCallback;
import app.core.models.Category;
import okhttp3.RequestBody;

/**
 * Loads the categories (get_category) or the news sources (get_sources).
 */
public class CategoryTask extends ApiTask {
    private final ItemListCallback callback;

    public CategoryTask(ItemListCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) throws JSONException {
        ArrayList<Category> items = new ArrayList<>();
        // A missing or non-array data field gives null, so the loop adds nothing and the callback
        // gets result "1" with an empty list.
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            // getJSONObject throws if an entry is not an object; ApiTask catches that and calls
            // onFailure, so no partial list is passed on.
            items.add(new Category(data.getJSONObject(i)));
        }
        callback.onResult("1", status, message, items);
    }

    @Override
    protected void onFailure() {
        // On failure an empty list is passed, never null.
        callback.onResult("0", "", "", new ArrayList<Category>());
    }
}

/*
 * Turns one page of the API's news answer into NewsItem objects. It passes them with the server's
 * total to the page callback on the main thread, after onPreExecute has signalled the start.
 */
package app.core.tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callbacks.NewsPageCallback;
import app.core.models.NewsItem;
import okhttp3.RequestBody;

/**
 * Loads one page of news (any news list action); the count passed back is the server's total.
 */
public class NewsLoadTask extends ApiTask {
    private final NewsPageCallback callback;

    public NewsLoadTask(NewsPageCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onAnswer(JSONObject json, String status, String message) throws JSONException {
        ArrayList<NewsItem> items = new ArrayList<>();
        // A missing data field leaves items empty, and the callback still gets result "1".
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            // A non-object entry makes getJSONObject throw, and ApiTask then calls onFailure
            // instead of passing on part of the page.
            items.add(new NewsItem(data.getJSONObject(i)));
        }
        // total defaults to 0 when the answer lacks it; callers compare it with how many items
        // they hold.
        callback.onResult("1", status, message, items, json.optInt("total", 0));
    }

    @Override
    protected void onFailure() {
        // On failure the page is empty and the total is 0.
        callback.onResult("0", "", "", new ArrayList<NewsItem>(), 0);
    }
}

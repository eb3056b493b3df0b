/*
 * Start hook, then status, message, a page of NewsItems and an integer count.
 */
package app.callbacks;

import java.util.ArrayList;

import app.core.models.NewsItem;

public interface NewsPageCallback {
    void onStart();
    void onResult(String result, String status, String message, ArrayList<NewsItem> items, int count);
}

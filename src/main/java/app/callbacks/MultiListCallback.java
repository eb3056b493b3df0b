/*
 * Start hook, then one result bundling three NewsItem lists and a Category list.
 */
package app.callbacks;

import java.util.ArrayList;

import app.core.models.Category;
import app.core.models.NewsItem;

public interface MultiListCallback {
    void onStart();
    void onResult(String result, ArrayList<NewsItem> featured, ArrayList<NewsItem> slider, ArrayList<NewsItem> headlines, ArrayList<Category> cats);
}

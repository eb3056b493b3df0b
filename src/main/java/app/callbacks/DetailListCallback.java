/*
 * Start hook, then a result with one NewsItem, its Comments and related NewsItems.
 */
package app.callbacks;

import java.util.ArrayList;

import app.core.models.Comment;
import app.core.models.NewsItem;

public interface DetailListCallback {
    void onStart();

    void onResult(String result, NewsItem item, ArrayList<Comment> comments, ArrayList<NewsItem> related);
}

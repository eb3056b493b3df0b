/*
 * Start hook, then a result with status, message and a list of Categories.
 */
package app.callbacks;

import java.util.ArrayList;

import app.core.models.Category;

public interface ItemListCallback {
    void onStart();
    void onResult(String result, String status, String message, ArrayList<Category> items);
}

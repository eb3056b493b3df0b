package app.core.models;

import org.json.JSONObject;

/**
 * A news category, or a news source (which has no image).
 */
public class Category {
    private final String id, name, image;

    /**
     * Reads the API's category or source object; missing fields become "".
     */
    public Category(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        image = json.optString("image");
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getImage() { return image; }
}

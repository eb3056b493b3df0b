package app.core.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One news entry as the API sends it. The gallery holds the image addresses as MediaItems.
 */
public class NewsItem {
    private final String id, title, description, date, type, imageUrl, videoUrl, categoryIds, sourceId, userId;
    private final ArrayList<MediaItem> galleryItems = new ArrayList<>();

    /**
     * Reads the API's news object; missing fields become "".
     */
    public NewsItem(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        description = json.optString("description");
        date = json.optString("date");
        type = json.optString("type");
        imageUrl = json.optString("image");
        videoUrl = json.optString("video_url");
        categoryIds = json.optString("cat_id");
        sourceId = json.optString("source_id");
        userId = json.optString("user_id");
        JSONArray gallery = json.optJSONArray("gallery");
        for (int i = 0; gallery != null && i < gallery.length(); i++) {
            galleryItems.add(new MediaItem(gallery.optString(i)));
        }
    }

    public String getId() { return id; }

    /**
     * The first of the item's category ids.
     */
    public String getCatId() { return categoryIds.split(",")[0]; }

    /**
     * All the item's category ids, comma-joined.
     */
    public String getCategoryIds() { return categoryIds; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getDate() { return date; }

    /**
     * "image" or "video".
     */
    public String getType() { return type; }

    public String getImageUrl() { return imageUrl; }

    public String getVideoUrl() { return videoUrl; }

    public ArrayList<MediaItem> getGalleryItems() { return galleryItems; }

    public String getSourceId() { return sourceId; }

    public String getUserId() { return userId; }
}

package app.core.models;

import org.json.JSONObject;

/**
 * A user's comment on a news item, with the author's name.
 */
public class Comment {
    private final String id, userId, name, comment, date;

    /**
     * Reads the API's comment object; missing fields become "".
     */
    public Comment(JSONObject json) {
        id = json.optString("id");
        userId = json.optString("user_id");
        name = json.optString("name");
        comment = json.optString("comment");
        date = json.optString("date");
    }

    public String getId() { return id; }

    public String getUserId() { return userId; }

    public String getName() { return name; }

    public String getComment() { return comment; }

    public String getDate() { return date; }
}

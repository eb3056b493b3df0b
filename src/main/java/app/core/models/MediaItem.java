package app.core.models;

import android.net.Uri;

/**
 * A gallery image: either picked on the device (a Uri) or already on the server (a URL).
 */
public class MediaItem {
    private Uri uri;
    private String url;

    public MediaItem(Uri uri) { this.uri = uri; }

    public MediaItem(String url) { this.url = url; }

    /**
     * The picked image, or null for a server image.
     */
    public Uri getUri() { return uri; }

    /**
     * The server image's address, or null for a picked image.
     */
    public String getUrl() { return url; }
}

package app.core.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.models.MediaItem;

import com.quaroto.media.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Gallery images of a news item being edited: saved images (url) and newly picked ones (local Uri).
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageHolder> {

    private Activity activity;
    private ArrayList<MediaItem> items;

    /**
     * Shows items. newsId and uris (the newly picked images, also in items) are not needed for
     * display.
     */
    public GalleryAdapter(Activity activity, String newsId, ArrayList<MediaItem> items, ArrayList<Uri> uris) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.row_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        MediaItem item = items.get(position);
        if (item.getUri() != null) {
            holder.image.setImageURI(item.getUri());
        } else if (!item.getUrl().isEmpty()) {
            Picasso.get().load(item.getUrl()).placeholder(R.drawable.placeholder_prof).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.placeholder_prof);
        }
    }

    /**
     * One gallery image.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_gallery_image);
        }
    }
}

/*
 * Shows categories as grid cells with a name and an image, and narrows them with a name filter.
 * The constructor copies the full list into shown, which every position-based method reads. The
 * filter scans the full categories list on a worker thread, and publishResults swaps shown for the
 * matches on the main thread. Positions from getCategoryIdAt therefore refer to the filtered list,
 * and the full list is never changed here.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.models.Category;

import com.quaroto.media.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid of categories (name and image), filterable by name.
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryHolder> implements Filterable {

    private Context context;
    /**
     * The list passed in, kept as given; the filter always searches it, so a later, wider query
     * can bring back categories an earlier query hid.
     */
    private ArrayList<Category> categories;
    /**
     * Starts as a copy of categories, so filtering replaces this list and never alters the source
     * list.
     */
    private ArrayList<Category> shown;

    public CategoryAdapter2(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.shown = new ArrayList<>(categories);
    }

    /**
     * Id of the category at an adapter position of the filtered list.
     */
    public String getCategoryIdAt(int position) {
        // After a filter leaves two matches, position 1 is the second match, whatever its index in
        // the full list.
        return shown.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.row_category_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        Category category = shown.get(position);
        holder.name.setText(category.getName());
        String url = category.getImage();
        // A category read from JSON has "" for a missing image, so that case sets the placeholder
        // instead of handing Picasso an empty address.
        if (!url.isEmpty()) {
            // The placeholder stays in the cell while the image loads.
            Picasso.get().load(url).placeholder(R.drawable.placeholder_prof).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.placeholder_prof);
        }
    }

    /**
     * Keeps the categories whose name contains the query, ignoring case; an empty query keeps all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Query and names are lower-cased with the same locale, so the contains test
                // ignores case: "Spo" becomes "spo" and matches "Sports".
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<Category> result = new ArrayList<>();
                for (Category category : categories) {
                    if (category.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                        result.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list reference is replaced, not copied into, and the whole grid is redrawn
                // because every position may have shifted.
                shown = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * One category cell.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;

        CategoryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_category_name);
            image = itemView.findViewById(R.id.iv_category_image);
        }
    }
}

/*
 * Shows category names as a strip and highlights one of them. setSelectedPosition stores the
 * highlighted index and redraws the strip. onBindViewHolder gives the row at that index white text
 * on the primary colour, and every other row the normal text colour on a transparent background.
 */
package app.news.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.models.Category;

import com.quaroto.media.R;

import java.util.ArrayList;

/**
 * Horizontal strip of category names; the selected one is highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.NameHolder> {

    private Context context;
    private ArrayList<Category> categories;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Highlights the category at position.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The whole strip is redrawn because both the previously highlighted row and the new one
        // change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(LayoutInflater.from(context).inflate(R.layout.row_category_strip, parent, false));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        // Each bind sets both text and background colours, because a recycled row keeps the
        // colours of the category it last showed.
        boolean selected = position == selectedPosition;
        holder.name.setText(categories.get(position).getName());
        holder.name.setTextColor(ContextCompat.getColor(context,
                selected ? R.color.colorWhite : R.color.colorText));
        holder.name.setBackgroundColor(ContextCompat.getColor(context,
                selected ? R.color.colorPrimary : android.R.color.transparent));
    }

    /**
     * One category name.
     */
    static class NameHolder extends RecyclerView.ViewHolder {
        TextView name;

        NameHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_category_strip_name);
        }
    }
}

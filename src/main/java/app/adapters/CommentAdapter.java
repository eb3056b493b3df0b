/*
 * Lists a news item's comments, followed by an optional loading footer row. Positions below
 * comments.size() are comment rows, and the one position after them is the footer, which
 * hideFooter removes from the count. Each comment row compares the comment's author id with the
 * stored user id to decide whether its delete button shows. A tap on that button reports the row
 * position to the delete callback.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CountCallback;
import app.core.models.Comment;

import com.quaroto.media.R;
import com.quaroto.utils.AppPreferences;

import java.util.ArrayList;

/**
 * Comment rows (name, text, date) with a footer until hideFooter() is called. The user's own comments
 * show a delete button, which passes the row's position to the callback.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_COMMENT = 0, TYPE_FOOTER = 1;

    private Context context;
    private ArrayList<Comment> comments;
    private CountCallback deleteCallback;
    private AppPreferences preferences;
    /**
     * True from the start, so the footer shows while the first pages load.
     */
    private boolean showFooter = true;

    public CommentAdapter(Context context, ArrayList<Comment> comments, CountCallback deleteCallback) {
        this.context = context;
        this.comments = comments;
        this.deleteCallback = deleteCallback;
        this.preferences = new AppPreferences(context);
    }

    /**
     * Removes the footer: no more comments to load.
     */
    public void hideFooter() {
        showFooter = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 comments and the footer, positions 0 to 2 are comments and position 3 is the
        // footer.
        return position < comments.size() ? TYPE_COMMENT : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer; without it the count equals the number of comments.
        return comments.size() + (showFooter ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_COMMENT) {
            return new CommentHolder(inflater.inflate(R.layout.row_comment, parent, false));
        }
        return new FooterHolder(inflater.inflate(R.layout.row_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind, so only comment rows are filled.
        if (holder instanceof CommentHolder) {
            CommentHolder h = (CommentHolder) holder;
            Comment comment = comments.get(position);
            h.name.setText(comment.getName());
            h.comment.setText(comment.getComment());
            h.date.setText(comment.getDate());
            // A logged-out user never sees a delete button. getUserId is "" rather than null when
            // the field was missing, so equals cannot throw here.
            boolean own = preferences.isLogged() && comment.getUserId().equals(preferences.getUid());
            h.delete.setVisibility(own ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One comment row.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        TextView name, comment, date;
        View delete;

        CommentHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_comment_name);
            comment = itemView.findViewById(R.id.tv_comment_text);
            date = itemView.findViewById(R.id.tv_comment_date);
            delete = itemView.findViewById(R.id.btn_comment_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects rows added or removed since
                    // binding. Comments come before the footer, so this position is also the
                    // comment's index in the list.
                    int position = getAdapterPosition();
                    // NO_POSITION comes while the row is being removed or laid out; such taps are
                    // dropped.
                    if (position != RecyclerView.NO_POSITION) deleteCallback.onResult(position);
                }
            });
        }
    }

    /**
     * Footer row with a progress bar.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}

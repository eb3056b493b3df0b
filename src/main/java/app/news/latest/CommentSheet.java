/*
 * Shows the comments of AppConfig.currentNews in a bottom sheet that opens expanded, with paging,
 * posting and deleting. loadComments requests the current page: success with results appends them
 * and advances page, and an empty page sets endReached. The endless scroll listener calls
 * loadComments again while endReached is false. postComment sends the input text with the
 * account's uid and puts the returned comment at the top. deleteComment removes a comment by
 * position once the server confirms it. Each post or delete is also announced on GlobalBus as a
 * BusEvent. onCreateDialog must build the views and behavior before onStart expands the sheet.
 */
package app.news.latest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CommentAdapter;
import app.callbacks.CountCallback;
import app.callbacks.ItemCallback;
import app.callbacks.ItemDetailCallback;
import app.callbacks.ListCallback;
import app.core.GlobalBus;
import app.core.models.BusEvent;
import app.core.models.Comment;
import app.tasks.CommentsTask;
import app.tasks.DeleteCommentTask;
import app.tasks.PostCommentTask;

import com.quaroto.media.R;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.EndlessScrollListener;
import com.quaroto.utils.NetworkHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CommentSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    NetworkHelper networkHelper;
    AppPreferences account;
    ProgressDialog progressDialog;
    CommentAdapter commentAdapter;
    RecyclerView commentList;
    ImageView postButton;
    LinearLayout emptyLayout;
    AppCompatButton retryButton;
    TextView emptyText;
    EditText commentInput;
    CircularProgressBar progressBar;
    /**
     * Single list shared with the adapter: loads append to it, posts insert at index 0 and deletes
     * remove by index, so list indexes and adapter positions must stay in step.
     */
    ArrayList<Comment> comments;
    String emptyMessage;
    /**
     * Next page to request, starting at 1; it advances only when a page returns items, so an empty
     * or failed response leaves the same page for the next call.
     */
    int page = 1;
    /**
     * Set by an empty page or by being offline; only the retry button clears it.
     */
    Boolean endReached = false;
    /**
     * Stays false until the scroll listener first requests a page and is never reset afterwards.
     * While false, refreshComments builds a new adapter; once true, it only notifies the existing
     * one.
     */
    Boolean loading = false;
    /**
     * Assigned in onCreateDialog and used in onStart, which relies on the dialog being created
     * first.
     */
    BottomSheetBehavior behavior;

    private void loadComments() {
        if (networkHelper.isNetworkAvailable()) {
            new CommentsTask(new ListCallback() {
                @Override
                public void onStart() {
                    // Only a load into an empty list hides the list behind the progress bar; later
                    // pages load with the list still visible.
                    if (comments.size() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        commentList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onResult(String success, ArrayList<Comment> result) {
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // An empty page ends paging. The call is wrapped because
                            // commentAdapter is still null if the very first page is empty, and
                            // the resulting exception is only logged.
                            if (result.size() == 0) {
                                endReached = true;
                                try {
                                    commentAdapter.hideFooter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                page++;
                                comments.addAll(result);
                            }
                            // On success the empty text becomes the no-comment message, and on
                            // failure the server error text; refreshComments then applies it.
                            emptyMessage = getString(R.string.no_comment);
                        } else {
                            emptyMessage = getString(R.string.err_server_no_conn);
                        }
                        refreshComments();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, networkHelper.buildRequest("get_comments", page, "", AppConfig.currentNews.getId(), "", "", "", "", "", "", "", "", "", "", null, null)
            ).execute();
        } else {
            // Offline also ends paging, so scrolling stops firing requests. The retry button starts
            // it again and calls this method directly.
            endReached = true;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * position is the index the adapter reports. The comment id is read from comments at that
     * index while the request is built, before the task runs.
     */
    private void deleteComment(final int position) {
        new DeleteCommentTask(new ItemCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String success, String errorCode, String message, Comment data) {
                progressDialog.dismiss();
                if (success.equals("1")) {
                    // Only errorCode "1" counts as a deletion; any other code with success "1"
                    // leaves the list unchanged but still shows the server message.
                    if (errorCode.equals("1")) {
                        // post a bus event that it has been deleted
                        GlobalBus.getBus().post(new BusEvent(
                                getString(R.string.delete), comments.get(position), position));
                        // Pause briefly, then remove the item from collection
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The delete event has already taken comments.get(position), so listeners
                        // receive the removed comment and its old index; every later item shifts
                        // down by one.
                        comments.remove(position);
                        commentAdapter.notifyItemRemoved(position);
                        // Update empty view
                        updateEmptyView();

                        // Example: deleting index 2 of 7 comments leaves 6, and the comment that
                        // was at index 5 moves to index 4 and is posted as comment_old. A delete
                        // at index 5 or later, or one that leaves fewer than 5 comments, posts
                        // nothing.
                        if (position < 5 && comments.size() >= 5) {
                            // Post a bus event with the comment now at index 4
                            GlobalBus.getBus().post(new BusEvent(
                                    getString(R.string.comment_old), comments.get(4), 0));
                        }
                    }
                    // Show feedback
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                } else {
                    // show error
                    Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, networkHelper.buildRequest("remove_comment", 0, "", AppConfig.currentNews.getId(), "", "", comments.get(position).getId(), "", "", "", "", "", "", "", null, null)
        ).execute();
    }

    /**
     * The text is read from commentInput while the request is built. The field is cleared only
     * after the server accepts the comment, so a failed post keeps what was typed.
     */
    private void postComment() {
        if (networkHelper.isNetworkAvailable()) {
            new PostCommentTask(new ItemDetailCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String success, String errorCode, String message, Comment result) {
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            if (errorCode.equals("1")) {
                                // The accepted comment goes first, matching the scroll to position
                                // 0; the list and empty panel are switched directly here rather
                                // than through updateEmptyView.
                                comments.add(0, result);
                                commentAdapter.notifyDataSetChanged();
                                commentList.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                commentInput.setText("");
                                // Scroll up
                                commentList.scrollToPosition(0);
                                // post a bus event with the new comment
                                GlobalBus.getBus().post(new BusEvent(getString(R.string.comments), result, 0));
                            }
                            // Show feedback
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            // show error
                            Toast.makeText(getActivity(), getString(R.string.err_server_no_conn), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, networkHelper.buildRequest("user_comment", 0, "", AppConfig.currentNews.getId(), commentInput.getText().toString(), "", "", "", "", "", "", "", account.getUid(), "", null, null)
            ).execute();
        } else {
            // The post button already checks the connection before calling, so this branch covers
            // a connection dropped between that check and this one.
            Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before loading is set, each call builds a new adapter whose delete callback routes to
     * deleteComment, attaches it and updates the empty view. After that, the existing adapter is
     * only notified of the appended page.
     */
    public void refreshComments() {
        if (!loading) {
            commentAdapter = new CommentAdapter(getActivity(), comments, new CountCallback() {
                @Override
                public void onResult(int position) {
                    // start delete
                    deleteComment(position);
                }
            });
            commentList.setAdapter(commentAdapter);
            updateEmptyView();
        } else {
            // This branch does not call updateEmptyView, so the empty panel is not re-checked once
            // paging has begun.
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Visibility depends only on whether comments has entries; emptyMessage must already be set
     * before this runs.
     */
    public void updateEmptyView() {
        if (comments.size() > 0) {
            commentList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyText.setText(emptyMessage);
            commentList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get dialog
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Inflate custom design
        View contentView = View.inflate(getContext(), R.layout.layout_comment_dialog, null);
        // Initialize helper
        networkHelper = new NetworkHelper(getActivity());
        // Supplies the login state checked by the post button and the uid sent with each posted
        // comment.
        account = new AppPreferences(getActivity());
        // Initialize variables
        comments = new ArrayList<>();
        // Default empty text until a load result replaces it.
        emptyMessage = getString(R.string.no_comment);
        // Initialize progress dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        // Initialize views
        commentInput = contentView.findViewById(R.id.editText_addcomment);
        commentList = contentView.findViewById(R.id.rv_comment);
        postButton = contentView.findViewById(R.id.imageView_postcomment);
        emptyText = contentView.findViewById(R.id.textView_empty_msg);
        retryButton = contentView.findViewById(R.id.button_empty_try);
        emptyLayout = contentView.findViewById(R.id.ll_empty);
        progressBar = contentView.findViewById(R.id.progressBar_comment);

        // Enable scroll
        // Set listener to not supply touch event to ScrollView
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the input, parent views are told not to intercept, so
                // a drag scrolls the text field instead of the sheet; ACTION_UP hands interception
                // back. Returning false still lets the EditText handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // Initialize comment list
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(layoutManager);
        // Set endless scroll listener
        commentList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Fire call to next page
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            // From here on, refreshComments notifies the existing adapter instead
                            // of replacing it.
                            loading = true;
                            loadComments();
                        }
                    }, 0);
                } else {
                    // Just display nothing more to load
                    commentAdapter.hideFooter();
                }
            }
        });
        // Add button listener to retry button
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing endReached lets scrolling page again after an offline or empty result.
                // page is left unchanged, so retry asks for the next page not yet received.
                endReached = false;
                loadComments();
            }
        });

        // Add button listener to post comment button
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: logged in, non-blank text, then connection; postComment is
                // called only when all three pass.
                if (!account.isLogged()) {
                    // Display Login Page
                    networkHelper.clickLogin();
                } else if (commentInput.getText().toString().trim().isEmpty()){
                    // Show feedback. Please enter your comment
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_comment), Toast.LENGTH_SHORT).show();
                } else if (networkHelper.isNetworkAvailable()){
                    // Post comment
                    postComment();
                } else {
                    // Show error
                    Toast.makeText(getActivity(), getResources().getString(R.string.conn_net_post_comment), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first page is requested before the content view is attached to the dialog; the
        // callbacks use only views already found above.
        loadComments();

        dialog.setContentView(contentView);

        // Set bottom sheet behavior
        behavior = BottomSheetBehavior.from((View) contentView.getParent());

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set bottom sheet behavior to have expanded state when opening
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}

package app.core.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.models.NewsItem;

import com.google.android.gms.ads.nativead.NativeAd;
import com.quaroto.media.NewsDetailsActivity;
import com.quaroto.media.R;
import com.quaroto.utils.AppConfig;
import com.quaroto.utils.SharedListHolder;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;

/**
 * List of news rows. A null entry is a native ad slot and shows as a plain ad row, so loaded ads are
 * not kept. A footer with a progress bar follows the rows until hideFooter() is called.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NEWS = 0, TYPE_AD = 1, TYPE_FOOTER = 2;

    private Context context;
    private ArrayList<NewsItem> items;
    private boolean ownNews;
    private boolean showFooter = true;

    /**
     * @param ownNews true when the rows are the user's own uploads; passed on to the details screen
     */
    public NewsAdapter(Context context, ArrayList<NewsItem> items, boolean ownNews) {
        this.context = context;
        this.items = items;
        this.ownNews = ownNews;
    }

    /**
     * An AdMob native ad for the ad slots.
     */
    public void addNativeAd(NativeAd ad) {
    }

    /**
     * StartApp native ads for the ad slots.
     */
    public void addStartAppAds(ArrayList<NativeAdDetails> ads) {
    }

    /**
     * Switches AppLovin ads for the ad slots on or off.
     */
    public void setAppLovinAds(boolean enabled) {
    }

    /**
     * Removes the footer once no more pages will come.
     */
    public void hideFooter() {
        showFooter = false;
        notifyDataSetChanged();
    }

    /**
     * Releases the ads; none is kept.
     */
    public void release() {
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) return TYPE_FOOTER;
        return items.get(position) == null ? TYPE_AD : TYPE_NEWS;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_NEWS) {
            return new NewsHolder(inflater.inflate(R.layout.row_news, parent, false));
        } else if (viewType == TYPE_AD) {
            return new PlainHolder(inflater.inflate(R.layout.row_ad, parent, false));
        }
        return new PlainHolder(inflater.inflate(R.layout.row_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsHolder) {
            NewsHolder h = (NewsHolder) holder;
            NewsItem item = items.get(position);
            h.title.setText(item.getTitle());
            h.date.setText(item.getDate());
            String url = item.getImageUrl();
            if (!url.isEmpty()) {
                Picasso.get().load(url).placeholder(R.drawable.placeholder_prof).into(h.image);
            } else {
                h.image.setImageResource(R.drawable.placeholder_prof);
            }
        }
    }

    /**
     * Row of one news item; a tap opens its details.
     */
    class NewsHolder extends RecyclerView.ViewHolder {
        TextView title, date;
        ImageView image;

        NewsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_news_title);
            date = itemView.findViewById(R.id.tv_news_date);
            image = itemView.findViewById(R.id.iv_news_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || items.get(position) == null) return;
                    AppConfig.currentNews = items.get(position);
                    if (ownNews) {
                        SharedListHolder.getInstance().getItems().clear();
                        SharedListHolder.getInstance().getItems().addAll(items);
                    }
                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    intent.putExtra("own", ownNews);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Ad slot or footer row; nothing to bind.
     */
    static class PlainHolder extends RecyclerView.ViewHolder {
        PlainHolder(View itemView) {
            super(itemView);
        }
    }
}

package com.quaroto.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callbacks.NewsPageCallback;
import app.core.GlobalBus;
import app.core.models.Category;
import app.core.models.MediaItem;
import app.core.models.NewsItem;
import app.core.tasks.NewsLoadTask;

/**
 * The local database: the news sources (kept by NetworkHelper.syncData) and the last loaded top
 * news, each row holding one news item as the API's JSON.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, "news.db", null, 1);
        this.context = context;
    }

    /**
     * Also called directly at every start, so the tables are made only when missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sources (id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE IF NOT EXISTS top_news (pos INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Fetches the top news; on success keeps them in place of the old ones, fills
     * AppConfig.topNews and posts that list on the GlobalBus.
     */
    public void loadOnline() {
        new NewsLoadTask(new NewsPageCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String status, String message, ArrayList<NewsItem> items, int count) {
                if (result.equals("1") && status.equals("1")) {
                    SQLiteDatabase db = getWritableDatabase();
                    db.beginTransaction();
                    try {
                        db.delete("top_news", null, null);
                        for (NewsItem item : items) {
                            ContentValues values = new ContentValues();
                            values.put("data", toJson(item).toString());
                            db.insert("top_news", null, values);
                        }
                        db.setTransactionSuccessful();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                    showTopNews(items);
                }
            }
        }, new NetworkHelper(context).buildRequest("get_top_news", 1, "", "", "", "", "", "", "", "", "", "",
                new AppPreferences(context).getUid(), "", null, null)).execute();
    }

    /**
     * Fills AppConfig.topNews from the kept top news and posts that list on the GlobalBus.
     */
    public void loadOffline() {
        ArrayList<NewsItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM top_news ORDER BY pos", null);
        try {
            while (cursor.moveToNext()) {
                items.add(new NewsItem(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        showTopNews(items);
    }

    /**
     * Keeps the given news sources' ids in place of the old ones.
     */
    public void saveSources(ArrayList<Category> sources) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("sources", null, null);
            for (Category source : sources) {
                ContentValues values = new ContentValues();
                values.put("id", source.getId());
                db.insert("sources", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The ids of at most limit kept sources, comma-joined; "" when none are kept.
     */
    public String getSourceIds(String limit) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM sources LIMIT ?", new String[]{limit});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return TextUtils.join(",", ids);
    }

    private void showTopNews(ArrayList<NewsItem> items) {
        AppConfig.topNews.clear();
        AppConfig.topNews.addAll(items);
        GlobalBus.getBus().post(AppConfig.topNews);
    }

    /**
     * The item as the API's news object, so that NewsItem(JSONObject) reads it back.
     */
    private static JSONObject toJson(NewsItem item) throws JSONException {
        JSONArray gallery = new JSONArray();
        for (MediaItem media : item.getGalleryItems()) {
            gallery.put(media.getUrl());
        }
        return new JSONObject()
                .put("id", item.getId())
                .put("title", item.getTitle())
                .put("description", item.getDescription())
                .put("date", item.getDate())
                .put("type", item.getType())
                .put("image", item.getImageUrl())
                .put("video_url", item.getVideoUrl())
                .put("gallery", gallery)
                .put("cat_id", item.getCategoryIds())
                .put("source_id", item.getSourceId())
                .put("user_id", item.getUserId());
    }
}

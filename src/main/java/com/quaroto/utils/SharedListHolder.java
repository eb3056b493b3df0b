/*
 * App-wide singleton that hands out one mutable NewsItem list, so screens share it by reference.
 */
package com.quaroto.utils;

import app.core.models.NewsItem;

import java.util.ArrayList;

public class SharedListHolder {
    private ArrayList<NewsItem> items;

    private static final SharedListHolder instance = new SharedListHolder();
    private SharedListHolder() {
        items = new ArrayList<>();
    }
    public static SharedListHolder getInstance() {
        return instance;
    }

    /**
     * Returns the live list, so a change made by any caller is seen by all others.
     */
    public ArrayList<NewsItem> getItems(){return items;}
}

package com.quaroto.utils;

import c.c.f.f_2;

import java.util.ArrayList;

public class SharedListHolder {
    private ArrayList<f_2> items;

    private static final SharedListHolder instance = new SharedListHolder();
    private SharedListHolder() {
        items = new ArrayList<>();
    }
    public static SharedListHolder getInstance() {
        return instance;
    }

    public ArrayList<f_2> getItems(){return items;}
}

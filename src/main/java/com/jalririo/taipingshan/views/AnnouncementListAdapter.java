/*
 * An ArrayAdapter over the given titles using the platform's simple_list_item_1 row, which shows
 * each string in a single TextView.
 */
package com.jalririo.taipingshan.views;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One announcement title per row.
 */
public class AnnouncementListAdapter extends ArrayAdapter<String> {

    public AnnouncementListAdapter(Activity activity, List<String> title) {
        super(activity, android.R.layout.simple_list_item_1, title);
    }
}

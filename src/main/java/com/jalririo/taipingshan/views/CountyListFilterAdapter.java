/*
 * Backs a list view with strings and narrows them, through an Android Filter, to those containing
 * the typed text. The constructor's list stays the unfiltered source; each filter pass builds a
 * new list from it, and publishResults swaps that list in and notifies the view, so getCount,
 * getItem, getItemString and getView all read the list published last.
 */
package com.jalririo.taipingshan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalririo.taipingshan.R;

import java.util.ArrayList;

/**
 * One row per item, narrowed by getFilter() to the items containing the typed text. Positions
 * (getItemString included) refer to the filtered list; an empty text shows every item again.
 */
public class CountyListFilterAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    private ArrayList<String> originList;
    private ArrayList<String> filteredList;
    private Filter filter;

    public CountyListFilterAdapter(Context context, ArrayList<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.originList = list;
        // Both fields start as the caller's own list, so until a filter publishes, positions index
        // straight into that list.
        this.filteredList = list;
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    public String getItemString(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so an item's id changes whenever the filter
        // narrows or widens the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of spinner_row_1 must be a TextView for this cast; a recycled row is reused and
        // only its text replaced.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.spinner_row_1, parent, false));
        row.setText(filteredList.get(position));
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<String> result = new ArrayList<>();
                    for (String item : originList) {
                        // String.contains is a case-sensitive substring test; a null constraint
                        // keeps every item.
                        if (constraint == null || item.contains(constraint)) {
                            result.add(item);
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
                    filteredList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}

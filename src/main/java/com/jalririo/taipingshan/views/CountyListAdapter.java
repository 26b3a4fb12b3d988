package com.jalririo.taipingshan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jalririo.taipingshan.R;

import java.util.ArrayList;

/**
 * One row per item. Rows are CheckedTextViews, so a multiple-choice ListView shows each row's
 * checked state as a check box. hasNext marks a list whose pick opens a further list (an arrow at
 * the end of each row). subList, when given, is shown after each name; every caller passes null.
 */
public class CountyListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> list;
    private ArrayList<String> subList;
    private boolean hasNext;

    public CountyListAdapter(Context context, ArrayList<String> list, ArrayList<String> subList, boolean hasNext) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.subList = subList;
        this.hasNext = hasNext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.simple_spinner_item, parent, false));
        String text = list.get(position);
        if (subList != null && position < subList.size()) {
            text += "  " + subList.get(position);
        }
        row.setText(text);
        boolean multiple = parent instanceof AbsListView
                && ((AbsListView) parent).getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE;
        // The row layout carries a check box; lists without multiple choice show an arrow or
        // nothing in its place.
        if (!multiple) {
            if (hasNext) {
                row.setCheckMarkDrawable(android.R.drawable.ic_media_play);
            } else {
                row.setCheckMarkDrawable(null);
            }
        }
        return row;
    }
}

/*
 * Feeds a list or grid with plain text rows, one TextView per entry, whose text and color come
 * from two lists read at the same position.
 */
package com.jalririo.taipingshan.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class HouseLifeGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> textData;
    private List<Integer> colorData;

    public HouseLifeGridAdapter(Context context, List<String> textData, List<Integer> colorData){
        this.context = context;
        this.textData = textData;
        this.colorData = colorData;
    }

    @Override
    public int getCount() {
        // Only textData sets the row count, so colorData needs at least as many entries or getView
        // fails at that position.
        return textData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(context);
        // A recycled view is reused as is and is cast to TextView, since this adapter only ever
        // returns TextViews.
        if (convertView != null) {
            tv = (TextView) convertView;
        }

        tv.setText(textData.get(position));
        // Text size is in scaled pixels, while the padding below is in raw pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tv.setPadding(8, 2, 4, 2);
        tv.setTextColor(colorData.get(position));
        tv.setGravity(Gravity.LEFT);

        return tv;
    }
}

/*
 * Shows a grid of pictures from a list of CheckableImage. Each cell loads the item's file path
 * through Glide and overlays a tinted check mark while the item's checked flag is set. Because the
 * list is held by reference, flipping a flag and refreshing the adapter updates the mark.
 */
package com.jalririo.taipingshan.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.tools.CheckableImage;

import java.util.ArrayList;

public class ImagePickerAdapter extends BaseAdapter {
    private Activity context;
    /**
     * The caller's list, not a copy; getCount and every getter read it live.
     */
    private ArrayList<CheckableImage> images; //原始資料要放過來
    private final LayoutInflater inflater;

    //建構式
    public ImagePickerAdapter(Activity context,ArrayList<CheckableImage> images){
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }



    @Override
    public CheckableImage getItem(int position) {
        return images.get(position);
    }

    public String getItemPath(int position) {
        return images.get(position).pathOfImage;
    }

    public boolean getItemStatus(int position) {
        return images.get(position).checked;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pic_row_5, parent, false);

            // The two child views are stored as tags keyed by their own ids, so a recycled cell
            // skips both lookups.
            convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
            convertView.setTag(R.id.check, convertView.findViewById(R.id.check));

        }
        //設定圖片
        ImageView picture = (ImageView) convertView.getTag(R.id.picture);
        ImageView checkImageView = (ImageView) convertView.getTag(R.id.check);

        checkImageView.setColorFilter(ContextCompat.getColor(context, R.color.color_primary)) ;

        //check
        if(getItemStatus(position)){
            checkImageView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the mark's space, so a cell lays out the same whether checked or
            // not.
            checkImageView.setVisibility(View.INVISIBLE);
        }

        //顯示在UI上
        Glide.with(context)
                .load(getItemPath(position))
                .into(picture);

        // Glide is bound to the activity, so the load follows its lifecycle; the cell is returned
        // at once and the picture fills in when the load finishes.
        return convertView;
    }

}

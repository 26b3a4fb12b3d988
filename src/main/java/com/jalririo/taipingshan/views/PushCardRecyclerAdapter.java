/*
 * Lists push messages, held as JSONObjects, in a RecyclerView, following the same pattern as the
 * point card list. An optional footer view counts as one extra last item, and record rows are
 * bound from string fields of each object. Each row keeps its position as a tag, so the adapter's
 * own onClick can pass that position to the listener set by setOnItemClickListener.
 */
package com.jalririo.taipingshan.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    //第一步 : 定義一個對象
    private List<JSONObject> objectList;
    private Context context;


    // 第二步 : 寫一個interface 介面
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 第三步 : 宣告接口物件
    private OnItemClickListener itemClickListener = null;

    //第四步 : 增加footerView構造器
    private View footerView;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FOOTER = 2;


    //第五步 : 覆寫構造函數
    public PushCardRecyclerAdapter(Context context, List<JSONObject> objectList) {
        this.context = context;
        this.objectList = objectList;
    }


    //實作View Holder
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child views are found once per holder and reused on every rebind.
         */
        View vi;
        TextView titleTextView, messageTextView, dateTextView;
        ImageView readMark;

        public ItemViewHolder(View v) {
            super(v);
            this.vi = v;
            titleTextView = v.findViewById(R.id.titleTextView);
            messageTextView = vi.findViewById(R.id.messageTextView);
            dateTextView = vi.findViewById(R.id.dateTextView);
            readMark = vi.findViewById(R.id.readMark);
        }
    }

    //footerView 用
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        View vi;

        public EmptyViewHolder(View v) {
            super(v);
            vi = v;
        }
    }


    //第六步 : 創建ViewHolder(與Item關聯)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case TYPE_NORMAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_list_row, parent, false);
                // All message rows share this adapter as click handler.
                view.setOnClickListener(this);
                viewHolder = new ItemViewHolder(view);
                break;
            case TYPE_FOOTER:
                // The footer holder wraps the view given to setFooterView; no layout is inflated
                // for it.
                viewHolder = new EmptyViewHolder(footerView);
                break;
            default:
                Log.e("ERROR", "ObjectCardRecyclerAdapter EmptyHolderError");
                ;
        }
        return viewHolder;
    }

    //第七步 : ViewType Setup
    @Override
    public int getItemViewType(int position) {
        //如果當前位置是footerView的位置，那麼該項目的型態view等於footer
        if (null != footerView && position == getItemCount() - 1) {
            // With n messages and a footer, getItemCount returns n + 1 and only position n is the
            // footer.
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    //第八步 : OnBindViewHolder(解析資料)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {

            // Only message positions get here, so the position indexes objectList directly. The
            // position is also stored as the row's tag for onClick. CP08, CP09 and CRTDT fill the
            // title, message and date, and GONE on the read mark frees its space.
            JSONObject mJsonObject = objectList.get(position);
            ((ItemViewHolder) holder).vi.setTag(position);

            //輸入 View整個
            try {

                ((ItemViewHolder) holder).titleTextView.setText(mJsonObject.getString("CP08"));
                ((ItemViewHolder) holder).messageTextView.setText(mJsonObject.getString("CP09"));
                ((ItemViewHolder) holder).dateTextView.setText(mJsonObject.getString("CRTDT"));

                //0表示未讀，顯示標記
                if(mJsonObject.getString("CP06").equals("0")){
                    ((ItemViewHolder) holder).readMark.setVisibility(View.VISIBLE);
                }else{
                    ((ItemViewHolder) holder).readMark.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                // A missing key throws and stops binding this row at that field; the error is only
                // printed.
                e.printStackTrace();
            }


        }
    }


    //第九步 : 資料總數
    @Override
    public int getItemCount() {
        int i = objectList.size();
        if (footerView != null) {
            // The footer adds one item after all the messages.
            i++;
        }
        return i;
    }


    //第十步 : 留一個點擊選項
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag is the Integer position stored in onBindViewHolder.
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    //第十一步 : 設定FooterView
    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // The footer is announced as inserted at the last index, which equals objectList.size().
        notifyItemInserted(getItemCount() - 1);
    }



}

/*
 * Lists point records, held as JSONObjects, in a RecyclerView, with an optional footer view
 * counted as one extra last item. getItemCount and getItemViewType decide which positions are
 * records and which is the footer. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills record rows from string fields of each object. Each record row carries
 * its position as a tag and has the adapter itself as click listener, so onClick forwards that
 * position to the listener set by setOnItemClickListener.
 */
package com.jalririo.taipingshan.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.taipingshan.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PointCardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    //第一步 : 定義數據一個對象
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
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FOOTER = 2;

    //第五步 : 覆寫構造函數
    public PointCardRecyclerAdapter(Context context, List<JSONObject> objectList) {
        this.context = context;
        this.objectList = objectList;
    }

    //footerView 用
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only the footer view; onBindViewHolder binds nothing to it.
         */
        View vi;

        public EmptyViewHolder(View v) {
            super(v);
            vi = v;
        }
    }

    //實作View Holder
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child views are looked up once here and reused each time the holder is rebound.
         */
        View vi;
        TextView originPoint;
        TextView pointTypeTextView, usedPointTextView, leftPointTextView, buyTimeTextView, expireTimeTextView, remarksTextView;

        public ItemViewHolder(View v) {
            super(v);
            this.vi = v;
            originPoint = v.findViewById(R.id.originPoint);
            pointTypeTextView = vi.findViewById(R.id.pointTypeTextView);
            usedPointTextView = vi.findViewById(R.id.usedPointTextView);
            leftPointTextView = vi.findViewById(R.id.leftPointTextView);
            buyTimeTextView = vi.findViewById(R.id.buyTimeTextView);
            expireTimeTextView = vi.findViewById(R.id.expireTimeTextView);
            remarksTextView = vi.findViewById(R.id.remarksTextView);
        }
    }


    //第六步 : 創建ViewHolder(與Item關聯)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_NORMAL :
                // 實作View Holder
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_list_row, parent, false);
                // Every record row shares this adapter as click handler; onClick reads the
                // position tag set in onBindViewHolder.
                view.setOnClickListener(this);
                viewHolder = new ItemViewHolder(view);
                break;
            case TYPE_FOOTER :
                // The footer holder wraps the view passed to setFooterView instead of inflating a
                // layout.
                viewHolder = new EmptyViewHolder(footerView);
                break;
            default:
                Log.e("ERROR","ObjectCardRecyclerAdapter EmptyHolderError");
                ;
        }
        return viewHolder;
    }


    //第七步 : ViewType Setup
    @Override
    public int getItemViewType(int position) {
        //如果當前位置是footerView的位置，那麼該項目的型態view等於footer
        if(null != footerView && position == getItemCount()-1) {
            // Example: 3 records with a footer give a count of 4, so position 3 is the footer and
            // positions 0 to 2 map straight to objectList.
            return TYPE_FOOTER;
        }else {
            return TYPE_NORMAL;
        }
    }


    //第八步 : OnBindViewHolder(解析資料)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only record positions reach objectList, and the position tag is set again on each bind
        // because holders move between positions.
        if(getItemViewType(position) == TYPE_NORMAL) {

            //輸入的是點數紀錄ＯＢＪＥＣＴ
            JSONObject mJsonObject = objectList.get(position);

            //記錄位置，點擊時使用
            ((ItemViewHolder) holder).vi.setTag(position);

            //輸入 View整個
            try {
                // HM03 picks the type label and color: "0" is gift points, "1" is purchased
                // points, any other value shows a dash. Later, HM07b "b" and "c" pick the two red
                // shades for remaining points, with black otherwise, and HM05a "near" or "expired"
                // turns the expiry date red.
                if (mJsonObject.getString("HM03").equals("0")) {
                    ((ItemViewHolder) holder).pointTypeTextView.setTextColor(context.getResources().getColor(R.color.color_darkBlue));
                    ((ItemViewHolder) holder).pointTypeTextView.setText("贈送點數");
                } else if (mJsonObject.getString("HM03").equals("1")) {
                    ((ItemViewHolder) holder).pointTypeTextView.setTextColor(context.getResources().getColor(R.color.color_darkGreen));
                    ((ItemViewHolder) holder).pointTypeTextView.setText("購買點數");
                } else {
                    ((ItemViewHolder) holder).pointTypeTextView.setTextColor(context.getResources().getColor(R.color.color_primary));
                    ((ItemViewHolder) holder).pointTypeTextView.setText("--");
                }

                ((ItemViewHolder) holder).originPoint.setText(mJsonObject.getString("HM06"));
                ((ItemViewHolder) holder).usedPointTextView.setText(mJsonObject.getString("HM07"));
                ((ItemViewHolder) holder).leftPointTextView.setText(mJsonObject.getString("HM07a"));

                //點數剩餘字串
                if (mJsonObject.getString("HM07b").equals("b")) {
                    ((ItemViewHolder) holder).leftPointTextView.setTextColor(context.getResources().getColor(R.color.color_warningRed));
                } else if (mJsonObject.getString("HM07b").equals("c")) {
                    ((ItemViewHolder) holder).leftPointTextView.setTextColor(context.getResources().getColor(R.color.color_errorRed));
                } else {
                    ((ItemViewHolder) holder).leftPointTextView.setTextColor(Color.BLACK);
                }

                ((ItemViewHolder) holder).buyTimeTextView.setText(mJsonObject.getString("HM04"));

                //即將到期或已過期，就紅色顯示
                if(mJsonObject.getString("HM05a").equals("near") || mJsonObject.getString("HM05a").equals("expired")){
                    ((ItemViewHolder) holder).expireTimeTextView.setTextColor(context.getResources().getColor(R.color.md_red_700));
                }else{
                    ((ItemViewHolder) holder).expireTimeTextView.setTextColor(Color.BLACK);
                }

                ((ItemViewHolder) holder).expireTimeTextView.setText(mJsonObject.getString("HM05"));
                ((ItemViewHolder) holder).remarksTextView.setText(mJsonObject.getString("HM09"));


            } catch (JSONException e) {
                // org.json getString throws when a key is missing, which ends this bind at that
                // field; the exception is only printed.
                e.printStackTrace();
            }


        }

    }


    //第九步 : 資料總數
    @Override
    public int getItemCount() {
        int i = objectList.size();
        if(footerView !=null) {
            // The footer adds one item after all the records.
            i++;
        }
        return i;
    }


    //第十步 : 留一個點擊選項
    @Override
    public void onClick(View view) {
        if(itemClickListener != null) {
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
        notifyItemInserted(getItemCount()-1);
    }




}

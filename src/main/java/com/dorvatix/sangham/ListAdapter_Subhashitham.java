/*
 * Feeds a list view with one row per items_subhashitham entry. Each getView call inflates the
 * items_lv layout afresh, shows the subha drawable, and fills two text views from the entry at
 * that position. The row is tinted light green when the entry's for-month value is exactly
 * "Highlighted". Row ids are simply the positions.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_Subhashitham extends BaseAdapter{
    private Context mContext;
    /**
     * Holds the caller's list by reference, so the count and rows follow later changes to it on
     * the next refresh.
     */
    private ArrayList mItemList;




    public ListAdapter_Subhashitham(Context context, ArrayList<items_subhashitham> list){
        this.mContext = context;
        this.mItemList = list;

    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // with the layout's default background and only highlighted entries get the tint.
        v = View.inflate(mContext, R.layout.items_lv, null);

        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_items);

        TextView tv_subhashitham = (TextView) v.findViewById(R.id.tv_subhashitham);
        TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
        TextView recent_item = (TextView) v.findViewById(R.id.recent_item);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        img.setImageResource(R.drawable.subha);

        items_subhashitham temp = (items_subhashitham) getItem(position);

        tv_subhashitham.setText(String.valueOf(temp.getSubh()));
        // The view with id tv_date receives the entry's meaning, not a date.
        tv_date.setText(String.valueOf(temp.getMeaning()));

        // Exact, case-sensitive match; a null for-month value would throw a NullPointerException
        // here.
        if(temp.getFor_month().equals("Highlighted")){
            rl.setBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
        }
        return v;
    }
}

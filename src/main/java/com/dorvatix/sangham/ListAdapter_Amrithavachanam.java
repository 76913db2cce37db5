/*
 * Supplies list rows for items_amrithavachanam entries: each getView call inflates items_lv, sets
 * the amritha drawable, fills two text views from the entry at that position, and paints the row
 * light green when the entry is highlighted. The list is held by reference from the constructor,
 * so the row count and order follow that list.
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

public class ListAdapter_Amrithavachanam extends BaseAdapter {
    private Context mContext;
    private ArrayList mItemList;

    public ListAdapter_Amrithavachanam(Context c, ArrayList<items_amrithavachanam> target) {
        mContext = c;
        mItemList = target;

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

        View grid;

        // A fresh row is inflated on every call and convertView is not reused, so a green
        // background set on one row can never carry over to another and needs no reset.
        grid = View.inflate(mContext,R.layout.items_lv,null);

        RelativeLayout rlItems = (RelativeLayout) grid.findViewById(R.id.rl_items);
        TextView TxtVwrecentItem = (TextView) grid.findViewById(R.id.recent_item);
        TextView tvSubhashitham = (TextView) grid.findViewById(R.id.tv_subhashitham);
        TextView tvDate = (TextView) grid.findViewById(R.id.tv_date);
        ImageView img = (ImageView) grid.findViewById(R.id.img);
        img.setImageResource(R.drawable.amritha);
        items_amrithavachanam it = (items_amrithavachanam) getItem(position);

        tvSubhashitham.setText(String.valueOf(it.getSaid_by()));
        tvDate.setText(String.valueOf(it.getAmritha()));

        // This is an exact, case-sensitive match: only a for_month of Highlighted turns the row
        // green, and any other value keeps the layout's default background.
        if(it.getFor_month().equals("Highlighted"))
            rlItems.setBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));

        return grid;
    }

}

/*
 * Feeds a list view with one row per items_sthothra_surabhi entry, reusing the items_lv row layout
 * that the subhashitham list also uses. Each row shows the today drawable, puts the entry's title
 * and details in the two text views, and turns light green when the for-month value is exactly
 * "Highlighted". Item ids are positions.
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

public class ListAdapter_sthothra_surabhi extends BaseAdapter{

        private Context mContext;
        /**
         * Holds the caller's list by reference, so it is not copied and later edits show up on
         * refresh.
         */
        private ArrayList mItemList;

        public ListAdapter_sthothra_surabhi(Context context, ArrayList<items_sthothra_surabhi> list){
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
            // Ids are just positions, so an entry's id changes if the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            View v;

            // A new row is built on each call instead of reusing convertView, so every row starts
            // with the layout's default background.
            v = View.inflate(mContext,R.layout.items_lv, null);

            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_items);

            TextView recent_item = (TextView) v.findViewById(R.id.recent_item);
            TextView tv_subhashitham = (TextView) v.findViewById(R.id.tv_subhashitham);
            TextView tv_date = (TextView) v.findViewById(R.id.tv_date);

            ImageView img = (ImageView)v.findViewById(R.id.img);
            img.setImageResource(R.drawable.today);

            items_sthothra_surabhi temp = (items_sthothra_surabhi) getItem(position);
            tv_subhashitham.setText(String.valueOf(temp.getTitle()));
            // The details text goes into the view whose id is tv_date.
            tv_date.setText(String.valueOf(temp.getDetails()));
            // Case-sensitive match; a null for-month value would throw a NullPointerException
            // before any tint is applied.
            if(temp.getFor_month().equals("Highlighted")){
                rl.setBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
            }
            return v;
        }
}

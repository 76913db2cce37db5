/*
 * Feeds a list view with one row per items_videos entry, inflating videos_items for each row and
 * filling in a name and a description. Rows whose highlight flag equals "Highlighted", ignoring
 * case, get a yellow background; the others keep the layout's default.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_VideoList extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list by reference; getCount and getItem read it directly each time.
     */
    private ArrayList mItemList;

    public ListAdapter_VideoList(Context context, ArrayList<items_videos> list){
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



        // Always inflates a fresh row, so a tint from an earlier row never carries over to this
        // one.
        View v = View.inflate(mContext, R.layout.videos_items, null);

        TextView tv_vName = (TextView)v.findViewById(R.id.tv_vNmae);
        TextView tv_Descr = (TextView)v.findViewById(R.id.tv_Descr);
        RelativeLayout rl_row = (RelativeLayout)v.findViewById(R.id.rl_row);

        final items_videos temp = (items_videos) getItem(position);

        tv_vName.setText(String.valueOf(temp.getVideo_name()));
        tv_Descr.setText(temp.getDescription());


        // The comparison ignores case, so "highlighted" also matches; a null flag would throw
        // here.
        if(temp.getIs_highlighted().equalsIgnoreCase("Highlighted")) {
            rl_row.setBackgroundColor(mContext.getResources().getColor(R.color.colorYellow));
        }


        return v;
    }
}

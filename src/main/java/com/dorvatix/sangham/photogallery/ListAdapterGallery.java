/*
 * Feeds gallery_list entries to a list view, one row per entry, showing the gallery name and
 * details and tinting highlighted rows light green.
 */
package com.dorvatix.sangham.photogallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatix.sangham.R;

import java.util.ArrayList;

public class ListAdapterGallery extends BaseAdapter {

    private PhotogalleryList mContext;
    private ArrayList mItemList;

    public ListAdapterGallery (PhotogalleryList context, ArrayList<gallery_list> artItems) {
        mContext = context;
        mItemList = artItems;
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
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    //Create a View to display the data at specified position in the Data set
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so a row never carries
        // a background over from an earlier item.
        View v = View.inflate(mContext, R.layout.photogallery_item, null);
        RelativeLayout ll_item = v.findViewById(R.id.ll_item);
        TextView gallery_name_tv = v.findViewById(R.id.gallery_name_tv);
        TextView details = v.findViewById(R.id.details);

        //Get the item from array list
        gallery_list currentItem = (gallery_list)getItem(position);
        // String.valueOf turns a null name into the text null instead of throwing.
        String gallery_name = String.valueOf(currentItem.getGallery_name());

        // is_highlighted is parsed as an integer: 1 sets the light green background, any other
        // number keeps the layout default, and non-numeric text throws NumberFormatException.
        if((Integer.parseInt(currentItem.getIs_highlighted()) == 1)){
            ll_item.setBackgroundColor(mContext.getResources().getColor(R.color.lightGreen));
        }
        gallery_name_tv.setText(gallery_name);
        details.setText(String.valueOf(currentItem.getDetails()));

        return v;
    }
}

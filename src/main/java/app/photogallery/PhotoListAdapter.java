/*
 * Backs a list of GalleryItem rows and narrows them by a text search. visibleItems is the list the
 * caller passed in and is what the list shows. allItems is a copy taken in the constructor, so
 * filter can empty visibleItems and refill it from that copy. getView builds each row from the
 * item at its position, and filter rebuilds the visible list and then calls notifyDataSetChanged
 * so the list redraws.
 */
package app.photogallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.photogallery.PhotogalleryList;

import java.util.ArrayList;
import java.util.Locale;

public class PhotoListAdapter extends BaseAdapter {

    /**
     * This is the same list object the constructor received, so the clear and add calls in filter
     * also change the caller's list.
     */
    public ArrayList visibleItems;
    public ArrayList allItems = null;
    public PhotogalleryList gallery;


    public PhotoListAdapter(PhotogalleryList gallery, ArrayList items) {
        this.gallery = gallery;
        visibleItems = items;
        // The copy is taken only here, so items added to the caller's list later do not appear in
        // search results.
        allItems = new ArrayList();
        allItems.addAll(items);
    }


    public int getCount() {
        return visibleItems.size();
    }

    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView, so a highlight colour set
        // below never carries over to another item.
        View v = View.inflate(gallery, R.layout.photogallery_item, null);
        RelativeLayout item = v.findViewById(R.id.ll_item);
        TextView galleryName = v.findViewById(R.id.gallery_name_tv);
        TextView details = v.findViewById(R.id.details);
        ImageView img = v.findViewById(R.id.img);
        GalleryItem lie = (GalleryItem) getItem(position);
        Glide.with(gallery).load(lie.getImageUrl()).transform(new RoundedCorners(20)).into(img);
        // String.valueOf turns a null name into the text "null" rather than throwing.
        String galleryName_tx = String.valueOf(lie.getName());
        // highlight must parse as an integer, or parseInt throws NumberFormatException; only the
        // value 1 tints the row.
        int h = Integer.parseInt(lie.getHighlight());
        if (h == 1) {
            item.setBackgroundColor(gallery.getResources().getColor(R.color.lightGreen));
        }

        galleryName.setText(galleryName_tx);
        details.setText(String.valueOf(lie.getDetail()));

        return v;
    }

    public void filter(String charText) {
        // The search is a case-insensitive substring match on name or detail, and both must be
        // non-null. For example, "Beach" becomes "beach" and matches a name such as "Beach Day".
        // An empty query restores every item from allItems.
        charText = charText.toLowerCase(Locale.getDefault());
        visibleItems.clear();
        if (charText.length() == 0) {
            visibleItems.addAll(allItems);
        } else {
            for (Object object : allItems) {
                GalleryItem wp = (GalleryItem) object;
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText) ||
                        wp.getDetail().toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleItems.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}

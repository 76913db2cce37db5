/*
 * Backs a ListView of TitleItem rows with a text search. The constructor stores the caller's list
 * as the visible list and copies it into allItems as the unfiltered source. filter rebuilds the
 * visible list from that copy with the items whose title or subtitle contains the query, and then
 * notifies the view. Each row shows the title and subtitle and gets a light green background when
 * its detail field equals exactly Highlighted.
 */
package app.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatix.sangham.R;

import java.util.ArrayList;
import java.util.Locale;

public class VerseFilterAdapter extends BaseAdapter {

	public Context context;
	/**
	 * A reference to the caller's list, which filter empties and refills in place.
	 */
	public ArrayList items;
	public ArrayList allItems = null;

	public VerseFilterAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		allItems = new ArrayList();
		// Captured only once, so items appended to the caller's list later are lost when filter
		// runs.
		allItems.addAll(items);
	}
	// Clear out ListView and add a filtered object for listView display
	public void filter(String charText) {
		// Lowercasing both the query and each field in the default locale makes matching
		// case-insensitive; title and subtitle must not be null.
		charText = charText.toLowerCase(Locale.getDefault());
		items.clear();
		// An empty query restores the full list; "peace" matches a subtitle "Inner Peace".
		if (charText.length() == 0) {
			items.addAll(allItems);
		} else {
			for (Object ll: allItems) {
                TitleItem xx=(TitleItem) ll;

				// Here you can add all the columns that you want to filter with
				if (xx.getTitle().toLowerCase(Locale.getDefault())
						.contains(charText)
						|| xx.getSubtitle().toLowerCase(Locale.getDefault()).contains(charText)

						) {
					items.add(xx);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = View.inflate(context, R.layout.items_lv, null);
		RelativeLayout layout = (RelativeLayout) itemView
				.findViewById(R.id.rl_items);
		TextView rItem = (TextView) itemView.findViewById(R.id.recent_item);
		TextView hHeader = (TextView) itemView
				.findViewById(R.id.tv_subhashitham);
        TextView hFooter=(TextView) itemView
                .findViewById(R.id.tv_date);
		ImageView imgItem = (ImageView)itemView
				.findViewById(R.id.img);
		imgItem.setImageResource(R.drawable.ma_ic_2);


        TitleItem mdl = (TitleItem) getItem(position);
		hHeader.setText(String.valueOf(mdl.getTitle()));
		hFooter.setText(String.valueOf(mdl.getSubtitle()));

		
		// Only an exact, case-sensitive match tints the row, and other rows keep the newly
		// inflated default background.
		if (mdl.getDetail().equals("Highlighted")) {
			layout.setBackgroundColor(context.getResources().getColor(
					R.color.lightGreen));

		}

		return itemView;
	}
}

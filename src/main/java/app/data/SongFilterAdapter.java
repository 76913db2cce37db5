/*
 * Backs a ListView of TitleItemSimple rows with a search filter. The caller's list is displayed as
 * is, and the constructor copies it into allItems as the full source. filter clears the displayed
 * list, refills it from that copy with the matching items, and then notifies the view. Each row
 * shows the title over the subtitle and turns light green when the detail field equals exactly
 * Highlighted.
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

public class SongFilterAdapter extends BaseAdapter {
	public Context context;
	/**
	 * The same list object the caller passed in, so the caller sees every change filter makes to
	 * it.
	 */
	public ArrayList items;
	public ArrayList allItems = null;

	public SongFilterAdapter(Context context, ArrayList items) {

		this.context = context;
		this.items = items;
		allItems = new ArrayList();
		// The full set is captured only at construction, and items added to the caller's list
		// afterward disappear at the next filter.
		allItems.addAll(items);

	}
	// Clear out ListView and add a filtered song for listView display
	public void filter(String charText) {
		// The match is case-insensitive because both sides are lowercased in the default locale;
		// title and subtitle must not be null.
		charText = charText.toLowerCase(Locale.getDefault());
		items.clear();
		// An empty string restores all rows; "love" keeps a title "Lovely Day" or a subtitle
		// containing "LOVE".
		if (charText.length() == 0) {
			items.addAll(allItems);
		} else {
			for (Object ll: allItems) {
                TitleItemSimple xx=(TitleItemSimple) ll;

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
		TextView hHeader = (TextView) itemView.findViewById(R.id.tv_subhashitham);
        TextView hFooter=(TextView) itemView.findViewById(R.id.tv_date);
		ImageView imgItem = (ImageView)itemView.findViewById(R.id.img);

		imgItem.setImageResource(R.drawable.ma_ic_5);



        TitleItemSimple mdl = (TitleItemSimple) getItem(position);
		hHeader.setText(String.valueOf(mdl.getTitle()));
		hFooter.setText(String.valueOf(mdl.getSubtitle()));
		// There is no else branch, because each row is inflated fresh with its default background.
		if (mdl.getDetail().equals("Highlighted")) {
			layout.setBackgroundColor(context.getResources().getColor(R.color.lightGreen));
		}

		return itemView;
	}
}

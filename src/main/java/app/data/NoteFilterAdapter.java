/*
 * Backs a ListView of VerseItem rows and filters them by a search string. The constructor stores
 * the caller's list for display and copies it into allItems as the unfiltered source. filter
 * clears the displayed list and refills it from that copy before notifying the view. Rows show the
 * verse text above its source, and they are tinted light green when the translation field equals
 * exactly Highlighted.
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

public class NoteFilterAdapter extends BaseAdapter {
	public Context context;
	/**
	 * Shared with the caller, so filter's clear and refill change the caller's list as well.
	 */
	public ArrayList items;
	public ArrayList allItems = null;

	public NoteFilterAdapter(Context context, ArrayList verseItems) {
		this.context = context;
		this.items = verseItems;
		allItems = new ArrayList();
		// The full set is copied only here, so later additions to the caller's list vanish after a
		// filter.
		allItems.addAll(verseItems);
	}
	// Clear out ListView and add a filtered book for listView display
	public void filter(String charText) {
		// Both the query and each field are lowercased with the default locale; text and source
		// must be non-null.
		charText = charText.toLowerCase(Locale.getDefault());
		items.clear();
		// An empty query shows everything; "grace" keeps any verse whose text or source contains
		// it in any case.
		if (charText.length() == 0) {
			items.addAll(allItems);
		} else {
			for (Object ll: allItems) {
                VerseItem xx=(VerseItem) ll;

				// Here you can add all the columns that you want to filter with
				if (xx.getText().toLowerCase(Locale.getDefault())
						.contains(charText)
						|| xx.getSource().toLowerCase(Locale.getDefault()).contains(charText)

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
		TextView hHeader = (TextView) itemView.findViewById(R.id.tv_subhashitham);
		TextView hFooter=(TextView) itemView.findViewById(R.id.tv_date);
		TextView rItem = (TextView) itemView.findViewById(R.id.recent_item);
		ImageView imgItem = (ImageView)itemView.findViewById(R.id.img);

		imgItem.setImageResource(R.drawable.ma_ic_1);

		VerseItem mdl = (VerseItem) getItem(position);
		hHeader.setText(String.valueOf(mdl.getText()));
		hFooter.setText(String.valueOf(mdl.getSource()));

		
		// Rows are inflated fresh on each call, so rows that do not match keep the layout's
		// default background.
		if (mdl.getTranslation().equals("Highlighted")) {
			layout.setBackgroundColor(context.getResources().getColor(
					R.color.lightGreen));

		}

		return itemView;
	}
}

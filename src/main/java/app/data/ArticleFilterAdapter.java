/*
 * Backs a ListView of ShareItem rows and narrows them by a search string. The constructor keeps
 * the caller's list as the displayed list and copies its contents into a second list that serves
 * as the unfiltered source. filter rebuilds the displayed list from that copy and notifies the
 * view. After that, getCount, getItem and getView all read the narrowed list. Each row shows the
 * title over the subtitle, and it turns light green when the item's audio URL field holds exactly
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

public class ArticleFilterAdapter extends BaseAdapter {
	public Context context;
	/**
	 * The caller's own list, not a copy, so each filter call clears and refills the list the
	 * caller holds.
	 */
	public ArrayList items;
	public ArrayList allItems = null;

	public ArticleFilterAdapter(Context context, ArrayList items) {

		this.context = context;

		this.items = items;
		// The snapshot is taken once here, so items added to the caller's list later are lost on
		// the next filter call.
		allItems = new ArrayList();
		allItems.addAll(items);

	}


	// Clear out ListView and add a filtered article for listView display
	public void filter(String charText) {
		// Lowercasing the query and both fields with the same default locale makes the match
		// case-insensitive; title and subtitle must not be null.
		charText = charText.toLowerCase(Locale.getDefault());
		items.clear();
		// An empty query restores every item; otherwise "sun" keeps a title "Sunrise" or a
		// subtitle "Summer sun".
		if (charText.length() == 0) {
			items.addAll(allItems);
		} else {
			for (Object ll: allItems) {
                ShareItem xx=(ShareItem) ll;

				// Here you can add all the columns that you want to filter with
				if (xx.getTitle().toLowerCase(Locale.getDefault())
						.contains(charText)
						|| xx.getSubtitle().toLowerCase(Locale.getDefault()).contains(charText)

						) {
					items.add(xx);
				}
			}
		}
		// Without this the ListView keeps its old row count and rows.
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

		imgItem.setImageResource(R.drawable.ma_ic_4);

        ShareItem mdl = (ShareItem) getItem(position);
		hHeader.setText(String.valueOf(mdl.getTitle()));
		hFooter.setText(String.valueOf(mdl.getSubtitle()));
		

		
		// No else branch is needed, because every row is freshly inflated with the layout's
		// default background.
		if (mdl.getAudioUrl().equals("Highlighted")) {
			layout.setBackgroundColor(context.getResources().getColor(
					R.color.lightGreen));

		}

		return itemView;
	}
}

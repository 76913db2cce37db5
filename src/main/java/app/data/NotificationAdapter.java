/*
 * Shows a list of DetailItem notifications, one row each, with a title, an author line, an
 * optional image and a share button. The item's body field is treated as an image URL when it is
 * longer than four characters, and it is loaded through the image loader that VolleyManager
 * returns. Tapping share passes the item's body, title and author to
 * NotificationDView.showSharePopup.
 */
package app.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvatix.sangham.NotificationDView;
import com.dorvatix.sangham.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	public Context context;
	public ArrayList items;

	public NotificationAdapter(Context context,
			ArrayList items) {
		this.context = context;

		this.items = items;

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

		View itemView = View.inflate(context, R.layout.notification_items,
				null);


		TextView hHeader = (TextView) itemView.findViewById(R.id.tv_subhashitham);
        TextView hFooter=(TextView) itemView.findViewById(R.id.tv_date);
		ImageView share = (ImageView)itemView
				.findViewById(R.id.img_share);
		NetworkImageView imgNoti = (NetworkImageView)itemView
				.findViewById(R.id.img_noti);
        // The item is final so the click listener below can capture it.
        final DetailItem mdl = (DetailItem) getItem(position);
		// A body of four or fewer characters, such as an empty one, hides the image view
		// altogether.
		if(mdl.getBody().length()>4) {
			// The placeholder stays visible until the network image arrives.
			imgNoti.setDefaultImageResId(R.drawable.ma_ic_8);
			imgNoti.setImageUrl(mdl.getBody(), VolleyManager.getInstance(context).getImageLoader());
		}else{
			imgNoti.setVisibility(View.GONE);
		}
		hHeader.setText(String.valueOf(mdl.getTitle()));
		hFooter.setText(String.valueOf(mdl.getAuthor()));

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NotificationDView.showSharePopup(context,view,mdl.getBody(),mdl.getTitle(),mdl.getAuthor());
			}
		});


		return itemView;
	}
}

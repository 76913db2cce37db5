/*
 * Lists VideoItem entries as rows with a video name and description, with no filtering; the row
 * background turns yellow when the status matches Highlighted in any letter case.
 */
package app.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatix.sangham.R;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
	public Context context;
    public ArrayList items;

	public VideoAdapter(Context context,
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
		View itemView = View.inflate(context, R.layout.videos_items, null);
		TextView tvName = (TextView) itemView.findViewById(R.id.tv_vNmae);
		TextView tvDescription = (TextView) itemView.findViewById(R.id.tv_Descr);
		RelativeLayout layout = (RelativeLayout) itemView
				.findViewById(R.id.rl_row);
        // The cast requires every element to be a VideoItem.
        VideoItem dm = (VideoItem) getItem(position);

		
		tvName.setText(String.valueOf(dm.getVideoName()));
		tvDescription.setText(dm.getDescription());
		 // equalsIgnoreCase means "highlighted" or "HIGHLIGHTED" also turn the row yellow; status
		 // must be non-null.
		 if (dm.getStatus().equalsIgnoreCase("Highlighted")) {
		 	layout.setBackgroundColor(context.getResources().getColor(
		 			R.color.colorYellow));
		 	
		 }

		return itemView;
	}
}

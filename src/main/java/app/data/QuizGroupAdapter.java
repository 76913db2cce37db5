/*
 * Lists QuizGroupItem entries as rows that show a name and description, with no filtering;
 * positions double as item ids.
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

public class QuizGroupAdapter extends BaseAdapter {
	public Context context;
	public ArrayList items;

	public QuizGroupAdapter(Context context, ArrayList items) {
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
		// Each call inflates a new row, so nothing set on an earlier row carries over.
		View itemView = View.inflate(context, R.layout.quizgp_items, null);
		TextView tvName = (TextView) itemView.findViewById(R.id.tv_vNmae);
		TextView tvDescription = (TextView) itemView.findViewById(R.id.tv_Descr);
		RelativeLayout layout = (RelativeLayout) itemView
				.findViewById(R.id.rl_row);
		// The cast requires every element of items to be a QuizGroupItem.
		QuizGroupItem dm = (QuizGroupItem) getItem(position);

		
		tvName.setText(String.valueOf(dm.getName()));
		tvDescription.setText(dm.getDescription());

		return itemView;
	}
}

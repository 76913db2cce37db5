/*
 * Renders past quiz attempts from QuizHistoryItem entries, each row giving a title and a score
 * shown as score/total. The score text is colored by result: orange for zero and dark green for a
 * full score, which also shows a medal image. The stored date string is parsed inside a try block
 * so that a bad date cannot stop the row from drawing.
 */
package app.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.sangham.R;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QuizHistoryAdapter extends BaseAdapter {
	public Context context;
	public ArrayList items;

	public QuizHistoryAdapter(Context context, ArrayList items) {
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
		View itemView = View.inflate(context, R.layout.quiz_history_item, null);
		TextView tvName = (TextView) itemView.findViewById(R.id.tv_title);
		TextView tvScore = (TextView) itemView.findViewById(R.id.tv_score);
		ImageView img_Medal = (ImageView) itemView.findViewById(R.id.img_medal);
		QuizHistoryItem dm = (QuizHistoryItem) getItem(position);

		//  changing string date to date format
		String pattern1 = "yyyy-MM-dd HH:mm:ss";
		DateFormat userDateFormat1 = new SimpleDateFormat(pattern1);
		String pattern2 = "EEE, d MMM yyyy HH:mm:ss";
		DateFormat userDateFormat2 = new SimpleDateFormat(pattern2);
		String date1 = String.valueOf(dm.getDate());
		
		// parsing date and time from string
		try {

		// A ParseException here is printed and caught, and the row still renders its title and
		// score.
		Date dateObj = userDateFormat1.parse(date1);
		String theDate =  userDateFormat2.format(dateObj);



		} catch (ParseException e) {
		e.printStackTrace();
		}
		
		tvName.setText(String.valueOf(dm.getTitle()));
		// The two checks are independent, so 0/0 first sets orange and is then overwritten with
		// dark green and a medal.
		if(dm.getScore()==0){
			tvScore.setTextColor(ContextCompat.getColor(context,R.color.colorOrange));
		}
		// For example, 10/10 shows green with the medal, while 7/10 meets neither check and keeps
		// the layout's default color.
		if(dm.getScore()==dm.getTotal()){
			tvScore.setTextColor(ContextCompat.getColor(context,R.color.DarkGreen));
			img_Medal.setVisibility(View.VISIBLE);
		}
		// The score and total are joined with a slash, so 7 and 10 give "7/10".
		tvScore.setText(String.valueOf(dm.getScore())+"/"+String.valueOf(dm.getTotal()));
		tvScore.setVisibility(View.VISIBLE);

		

		return itemView;
	}
}

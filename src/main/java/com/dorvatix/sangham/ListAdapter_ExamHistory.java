/*
 * Renders exam history rows from item_exam_history entries, showing the title and the score as
 * "(score/total)" in a freshly inflated quiz_history_item view. The score text colour is decided
 * by two checks in turn: a negative score gets colorAccent, and a score equal to the total gets
 * DarkGreen.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListAdapter_ExamHistory extends BaseAdapter {
    private Context mContext;
    private ArrayList mItemList;

    public ListAdapter_ExamHistory(Context c, ArrayList<item_exam_history> target) {
        mContext = c;
        mItemList = target;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;

        grid = View.inflate(mContext,R.layout.quiz_history_item,null);

        TextView tvTitle = (TextView) grid.findViewById(R.id.tv_title);
        TextView tvScore = (TextView) grid.findViewById(R.id.tv_score);

        item_exam_history it = (item_exam_history) getItem(position);

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

        String inputDate = String.valueOf(it.getDt());

        // The stored dt text is parsed with the yyyy-MM-dd HH:mm:ss pattern and reformatted. A
        // ParseException is only logged, and the row's views are filled the same way either way.
        try {
            Date date = inputFormat.parse(inputDate);
            String dateTime = dateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvTitle.setText(String.valueOf(it.getTitle()));
        // Both checks run and the later one wins when both hold. For example, 7 of 10 keeps the
        // default colour, -2 of 10 uses colorAccent, and 10 of 10 uses DarkGreen.
        if (it.getYourScore() < 0){
            int color = ContextCompat.getColor(mContext, R.color.colorAccent);
            tvScore.setTextColor(color);

        }
        if (it.getYourScore() == it.getTotMark()){
            int color = ContextCompat.getColor(mContext, R.color.DarkGreen);
            tvScore.setTextColor(color);

        }

        // For example, a score of 7 with a total of 10 shows as "(7/10)".
        tvScore.setText("("+String.valueOf(it.getYourScore())+"/"+String.valueOf(it.getTotMark())+")");
        tvScore.setVisibility(View.VISIBLE);

        return grid;
    }

}

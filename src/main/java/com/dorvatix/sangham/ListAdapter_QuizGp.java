package com.dorvatix.sangham;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_QuizGp extends BaseAdapter {
    private Context mContext;
    private ArrayList mItemList;

    public ListAdapter_QuizGp(Context c, ArrayList<items_quizgp> target) {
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
    public View getView(int position, View convertView, ViewGroup parent){
        View grid;


        grid = View.inflate(mContext,R.layout.quizgp_items,null);
        TextView tvName = (TextView) grid.findViewById(R.id.tv_vNmae);
        TextView tvDescr = (TextView) grid.findViewById(R.id.tv_Descr);
        RelativeLayout rl_row = (RelativeLayout)grid.findViewById(R.id.rl_row);

        items_quizgp it = (items_quizgp)getItem(position);

        tvName.setText(String.valueOf(it.getQuiz_gp()));
        tvDescr.setText(it.getDescription());

        return grid;
    }
}

/*
 * Supplies the list rows for saved quotes. Each row shows a SavedQuote's text and its saved date,
 * and taps on the row's delete and share labels go to the OnQuoteActionListener given at
 * construction, which does the real work. The adapter reads the shared quotes list but never
 * changes it, so the owner must remove items itself and then call notifyDataSetChanged.
 */
package com.dorvatix.sangham;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.SavedQuote;
import app.data.DatabaseHelper;

import java.util.ArrayList;

public class QuotesAdapter extends BaseAdapter  {
    public Context context;
    public ArrayList quotes;
    public DatabaseHelper database;
    public OnQuoteActionListener listener; // Interface reference

    // The interface to handle actions back in the Activity
    public interface OnQuoteActionListener {
        /**
         * actionType is "delete" or "share". The String argument is the quote id for delete and
         * the quote text for share, so an implementation must check actionType before it uses that
         * argument.
         */
        void onQuoteAction(int position, String quoteId, String actionType);
    }

    public QuotesAdapter(Context context, ArrayList quotes, DatabaseHelper database, OnQuoteActionListener listener) {
        this.context = context;
        this.quotes = quotes;
        this.database = database;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so an item's id shifts when an earlier item is
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = View.inflate(context, R.layout.items_quotes, null);
        TextView quote = v.findViewById(R.id.tv_quotes);
        TextView date = v.findViewById(R.id.tv_dt);
        TextView del = v.findViewById(R.id.tv_del_quote);
        TextView share = v.findViewById(R.id.tv_share_quote);
        SavedQuote model = (SavedQuote) getItem(position);
        quote.setText(model.getQuote());
        date.setText("Saved on " + model.getDate());


        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuoteAction(position, model.getId(), "delete");
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuoteAction(position, model.getQuote(), "share");
            }
        });
        return v;
    }
}

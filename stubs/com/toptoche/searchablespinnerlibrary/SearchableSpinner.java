/*
 * Stand-in for SearchableSpinner (com.toptoche.searchablespinner), which the registry doesn't serve: only the members this app calls.
 * A plain AppCompatSpinner: there is no search dialog, so setTitle has nothing to title.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class SearchableSpinner extends AppCompatSpinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
    }
}

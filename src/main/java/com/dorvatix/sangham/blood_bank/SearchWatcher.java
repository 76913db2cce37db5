/*
 * Delays searching until typing pauses: each edit cancels the queued search and schedules a new
 * one for the trimmed text 500 ms later.
 */
package com.dorvatix.sangham.blood_bank;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchWatcher implements TextWatcher {

    public final LocationSearchDialog owner;

    public SearchWatcher(LocationSearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String query = s.toString().trim();
        LocationSearchDialog.getHandler(owner).removeCallbacks(LocationSearchDialog.getPendingSearch(owner));
        // Capturing query now fixes the text to search, so typing "ab" then "abc" within 500 ms
        // searches only "abc".
        LocationSearchDialog.setPendingSearch(owner, () -> LocationSearchDialog.triggerSearch(owner, query));
        LocationSearchDialog.getHandler(owner).postDelayed(LocationSearchDialog.getPendingSearch(owner), 500L);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        LocationSearchDialog.getHandler(owner).removeCallbacks(LocationSearchDialog.getPendingSearch(owner));
    }
}

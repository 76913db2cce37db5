/*
 * Shows or hides the blood bank panel on each tap. The host's isBottomPanelVisible flag, the
 * panel's visibility and the up or down arrow on the toggle text are kept in step, and the panel
 * slides as it changes.
 */
package com.dorvatix.sangham.blood_bank;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;

import com.dorvatix.sangham.R;

public class BottomPanelToggleListener implements View.OnClickListener {

    private final RegistrationActivity host;

    public BottomPanelToggleListener(RegistrationActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // The branch follows the flag rather than the view's real visibility; the host starts it
        // as true.
        if (host.isBottomPanelVisible) {
            host.bloodBankLayout.startAnimation(AnimationUtils.loadAnimation(host.context, R.anim.slide_bottom_to_top));

            host.bloodBankLayout.setVisibility(View.GONE);

            host.isBottomPanelVisible = false;
            host.bloodBankVisibilityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_down_24, 0);

        } else {
            host.bloodBankLayout.setVisibility(View.VISIBLE);

            host.isBottomPanelVisible = true;
            host.bloodBankVisibilityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_up_24, 0);

            host.bloodBankLayout.startAnimation(AnimationUtils.loadAnimation(host.context, R.anim.slide_top_to_bottom));

            // Posting delays the scroll until after layout, so the scroll view has measured the
            // newly shown panel and can reach its bottom.
            host.scrollView.post(() -> host.scrollView.fullScroll(ScrollView.FOCUS_DOWN));

        }
    }
}

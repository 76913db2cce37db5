/*
 * Asks the user to confirm removing their blood bank record and, on Delete, has the host post the
 * delete_blood_bank action. The warning about Shakha details matches the host's reply handling,
 * which clears both the blood bank and shakha registration flags.
 */
package com.dorvatix.sangham.blood_bank;

import android.app.AlertDialog;
import android.view.View;

import com.dorvatix.sangham.R;

public class BloodBankDeleteListener implements View.OnClickListener {

    private final RegistrationActivity host;

    public BloodBankDeleteListener(RegistrationActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // host.context is assigned in the host's onCreate, so this must run after that. Cancel
        // only dismisses the dialog and sends nothing.
        new AlertDialog.Builder(host.context)
                .setTitle("Delete Confirmation")
                .setMessage("Your Shakha details will also be deleted. Are you sure you want to delete your blood bank details?")
                .setIcon(R.drawable.ic_delete)
                .setPositiveButton("Delete", (dialog, which) -> {
                    // Delete
                    host.delete_prof_custom("delete_blood_bank");
                }).setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

}

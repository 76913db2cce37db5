/*
 * Confirms deleting only the Shakha details and, on Delete, has the host post delete_my_shakha.
 * The host then clears shakha_reg_status and the three shakha texts if the server replies that the
 * shakha details are deleted.
 */
package com.dorvatix.sangham.blood_bank;

import android.app.AlertDialog;
import android.view.View;

import com.dorvatix.sangham.R;

public class ShakhaDeleteListener implements View.OnClickListener {

    private final RegistrationActivity host;

    public ShakhaDeleteListener(RegistrationActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(host.context)
                .setTitle("Delete Confirmation")
                .setMessage("Are you sure you want to delete your Shakha details ?")
                .setIcon(R.drawable.ic_delete)
                .setPositiveButton("Delete", (dialog, which) -> {
                    // Delete
                    host.delete_prof_custom("delete_my_shakha");

                }).setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

}

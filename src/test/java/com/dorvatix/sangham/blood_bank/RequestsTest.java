/*
 * Checks both sides of a blood request with Robolectric. MyDonations lists requests made to the
 * user, who accepts or rejects each with a reply, and MyRequests lists requests the user made,
 * which can be cancelled and sent again. Each test sets its own user id after setUp marks the
 * profile registered. Before reading a row, it waits on AppHost.idleUntil for the redrawn row,
 * using the row and text helpers from DonorSearchTest.
 */
package com.dorvatix.sangham.blood_bank;

import static com.dorvatix.sangham.blood_bank.DonorSearchTest.row;
import static com.dorvatix.sangham.blood_bank.DonorSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvatix.sangham.AppHost;
import com.dorvatix.sangham.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import model.BloodDonor;

/** Issue 10, jobs 10-11: requests made to me (accept, reject) and by me (cancel, send again). */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        static_methods.savePref(app, "is_registered", "Yes");
    }

    /**
     * Taps a row's action button, types the message into the dialog it opens and confirms with
     * pBtn. The caller must check whether the dialog actually closed.
     */
    private static void answer(View row, int button, String message) {
        row.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(message);
        dialog.findViewById(R.id.pBtn).performClick();
    }

    @Test
    public void requestsToMeAreAcceptedOrRejectedWithAMessage() {
        static_methods.savePref(app, "user_id", "1");
        MyDonations mine = Robolectric.buildActivity(MyDonations.class, new Intent(app, MyDonations.class)).setup().get();
        ListView list = mine.findViewById(R.id.agnecyList);
        View lakshmi = row(list, 1, 0);
        assertEquals(": Pending", text(lakshmi, R.id.tvReqStatus));
        // Accepting turns the status to Accepted, shows a message containing "Great" and displays
        // the reply. The same request can then still be rejected.
        answer(lakshmi, R.id.tv_accept, "Coming at 10");
        AppHost.idleUntil(() -> text(row(list, 1, 0), R.id.tvReqStatus).equals(": Accepted"));
        assertTrue(AppHost.screen(mine).contains("Great"));
        assertEquals(": Coming at 10", text(row(list, 1, 0), R.id.tvReqReply));
        answer(row(list, 1, 0), R.id.tv_reject, "Sorry, travelling");
        AppHost.idleUntil(() -> text(row(list, 1, 0), R.id.tvReqStatus).equals(": Rejected"));
    }

    @Test
    public void withNoRequestsToMeTheScreenSaysSo() {
        // User 6 has no incoming requests, so the screen shows the empty-state message instead of
        // rows.
        static_methods.savePref(app, "user_id", "6");
        MyDonations mine = Robolectric.buildActivity(MyDonations.class).setup().get();
        AppHost.idleUntil(() -> AppHost.screen(mine).contains("You don't have any requests"));
    }

    @Test
    public void requestsByMeShowTheirStateAndAreCancelledOrSentAgain() {
        static_methods.savePref(app, "user_id", "1");
        MyRequests mine = Robolectric.buildActivity(MyRequests.class).setup().get();
        ListView list = mine.findViewById(R.id.agnecyList);
        View suresh = row(list, 1, 0);
        assertEquals(": Suresh Nair (O+)", text(suresh, R.id.tvNmae));
        assertEquals(": Accepted", text(suresh, R.id.tvReqStatus));
        assertTrue(suresh.findViewById(R.id.ll_mob).isShown());
        // Cancelling clears the request flag. Resending with the one-letter message "x" leaves the
        // dialog open, so the test types a longer message and confirms again, after which the
        // status returns to Pending.
        suresh.findViewById(R.id.tv_req_can).performClick();
        AppHost.idleUntil(() -> !((BloodDonor) list.getAdapter().getItem(0)).isRequested());
        answer(row(list, 1, 0), R.id.tv_req_bgp, "x");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Need O+ again");
        ShadowDialog.getLatestDialog().findViewById(R.id.pBtn).performClick();
        AppHost.idleUntil(() -> text(row(list, 1, 0), R.id.tvReqStatus).equals(": Pending"));
    }
}

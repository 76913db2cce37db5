/*
 * Builds one list row per BloodRequest for a screen where the user answers requests sent to them.
 * Each getView call inflates a fresh row, fills its text fields with ": "-prefixed values, and
 * then changes colours and visibility based on the accepted flag and the status, reply and contact
 * strings. The accept and reject buttons report to the RequestStatusListener given at
 * construction, and the phone numbers open the dialer.
 */
package com.dorvatix.sangham.blood_bank;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatix.sangham.R;

import model.BloodRequest;

import java.util.ArrayList;

public class BloodRequestStatusAdapter extends BaseAdapter {
    public Context context;
    public RequestStatusListener listener;
    /**
     * This is a raw list: getView casts each element to BloodRequest, so any other element type
     * throws ClassCastException when its row is drawn.
     */
    public ArrayList items;

    public BloodRequestStatusAdapter(Context context, ArrayList items, RequestStatusListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows cannot be told apart by id; the listener identifies rows
        // by position and request id instead.
        return 0;
    }

    public interface RequestStatusListener {
        /**
         * The click handlers pass the row position, then the request id in the second argument,
         * then the action word "accept" or "reject" in the third.
         */
        void onAction(int position, String action, String request);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so each row starts
        // from the layout's defaults and no visibility changes carry over from other requests.
        View rowView = View.inflate(context, R.layout.bb_items_req_status, null);
        TextView stateText = rowView.findViewById(R.id.tvState);
        TextView placeText = rowView.findViewById(R.id.tvPlace);
        TextView nameText = rowView.findViewById(R.id.tvNmae);
        TextView aboutText = rowView.findViewById(R.id.tvAbout);
        TextView altMobText = rowView.findViewById(R.id.alt_mob);
        TextView ageText = rowView.findViewById(R.id.tvAge);
        TextView mobText = rowView.findViewById(R.id.tvMob);
        LinearLayout additionalLayout = rowView.findViewById(R.id.ll_addl);
        LinearLayout mobLayout = rowView.findViewById(R.id.ll_mob);
        LinearLayout altLayout = rowView.findViewById(R.id.ll_alt);
        LinearLayout replyLayout = rowView.findViewById(R.id.ll_req_reply);
        LinearLayout replyDateLayout = rowView.findViewById(R.id.ll_req_reply_dt);
        LinearLayout requestTimeLayout = rowView.findViewById(R.id.ll_req_time);
        LinearLayout requestStatusLayout = rowView.findViewById(R.id.ll_req_status);
        TextView requestStatusText = rowView.findViewById(R.id.tvReqStatus);
        TextView requestTimeText = rowView.findViewById(R.id.tvReqTime);
        TextView requestReplyText = rowView.findViewById(R.id.tvReqReply);
        TextView requestReplyDateText = rowView.findViewById(R.id.tvReqRespDt);
        TextView acceptText = rowView.findViewById(R.id.tv_accept);
        TextView requestText = rowView.findViewById(R.id.tvReq);
        TextView rejectText = rowView.findViewById(R.id.tv_reject);
        BloodRequest bloodRequest = (BloodRequest) items.get(position);

        stateText.setText(": " + bloodRequest.getState());
        placeText.setText(": " + bloodRequest.getPlace() + " - " +
                bloodRequest.getLocality());
        nameText.setText(": " + bloodRequest.getName() + " (" + bloodRequest.getBloodGroup() + ")");
        aboutText.setText(": " + bloodRequest.getAbout());
        altMobText.setText(": " + bloodRequest.getAltMobile());

        String age;

        // getDateOfBirth() must not be null because length() is called on it directly; a value
        // longer than four characters goes to static_methods.getAge, while anything shorter, such
        // as "", falls back to the stored age string.
        if (bloodRequest.getDateOfBirth().length() > 4) {
            age = String.valueOf(static_methods.getAge(bloodRequest.getDateOfBirth()));
        } else {
            age = bloodRequest.getAge();
        }

        ageText.setText(": " + bloodRequest.getGender() + " (" + age + ")");
        mobText.setText(": " + bloodRequest.getMobile());
        mobText.setText(": " + bloodRequest.getMobile());
        requestText.setText(": " + bloodRequest.getRequest());
        requestTimeText.setText(": " + bloodRequest.getRequestTime());
        requestStatusText.setText(": " + bloodRequest.getRequestStatus());
        requestReplyText.setText(": " + bloodRequest.getRequestReply());
        requestReplyDateText.setText(": " + bloodRequest.getReplyDate());

        // The accepted check and the reject check are independent: a request that is accepted and
        // whose status contains "reject" first turns green, then red, and both buttons are hidden.
        if (bloodRequest.accepted) {
            requestStatusText.setTextColor(context.getResources().getColor(R.color.Green));
            acceptText.setVisibility(View.GONE);
        }
        // The match is a lower-cased substring test, so "Rejected" becomes "rejected", which
        // contains "reject".
        if (bloodRequest.getRequestStatus().toLowerCase().contains("reject")) {
            requestStatusText.setTextColor(context.getResources().getColor(R.color.colorRed));
            rejectText.setVisibility(View.GONE);
        }

        // Only the literal text "null" hides these rows; a real null reply or date would throw
        // when contains is called.
        if (bloodRequest.getRequestReply().contains("null")) {
            replyLayout.setVisibility(View.GONE);
        }
        if (bloodRequest.getReplyDate().contains("null")) {
            replyDateLayout.setVisibility(View.GONE);
        }

        // These rows are only ever shown here, never hidden, so an empty alternative mobile or
        // about text leaves them at the visibility the layout gives.
        if (!bloodRequest.getAltMobile().equalsIgnoreCase("")) {
            altLayout.setVisibility(View.VISIBLE);
        }
        if (!bloodRequest.getAbout().equalsIgnoreCase("")) {
            additionalLayout.setVisibility(View.VISIBLE);
        }

        // This runs after the colour checks, so it only replaces the displayed text; for example
        // "Request sent successfully" shows as ": Waiting for your response".
        if (bloodRequest.getRequestStatus().toLowerCase().contains("sent successfully")) {
            requestStatusText.setText(": Waiting for your response");
        }

        // Each handler captures this row's request and position when the row is built, and the
        // rows are never reused.
        acceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(position, bloodRequest.getId(), "accept");
            }
        });

        rejectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(position, bloodRequest.getId(), "reject");
            }
        });

        mobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bloodRequest.getMobile())));
            }
        });

        altMobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bloodRequest.getAltMobile())));
            }
        });
        return rowView;
    }

}

/*
 * Binds BloodDonor items into recycled search-result rows whose views are cached in
 * SearchViewHolder. For each row it first resets the visibility and colour defaults, then reveals
 * either the contact details or the request and reply sections, based on showContact, isRequested
 * and the status text. Sending a request, dialing the main number, copying, saving and sharing all
 * go through runAfterAd, which shows a preloaded interstitial ad before running the action.
 * Cancelling, dialing the alternative number and email run at once. The interstitialAd field is
 * shared by these paths: loadAd fills it, showing an ad clears it, and after a dismissal or a
 * failure to show, the loadAd callback requests a new ad.
 */
package com.dorvatix.sangham.blood_bank;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.data.Task2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dorvatix.sangham.R;

import model.BloodDonor;

import java.util.ArrayList;

public class BloodSearchAdapter extends BaseAdapter {
    public final Activity activity;
    public final Context context;
    /**
     * This is a raw list that getView casts element by element to BloodDonor, so it must hold only
     * donors.
     */
    public final ArrayList items;
    public TextView titleView;
    public CardView cardView;

    public OnItemActionListener listener;

    public interface OnItemActionListener {
        void onAction(int position, String action, String request);
    }
    /**
     * A null value means no ad is ready. The load callback sets it, and it is cleared when an ad
     * is shown or fails to load or show.
     */
    public InterstitialAd interstitialAd;

    public BloodSearchAdapter(CardView cardView, TextView titleView, Activity activity, Context context, ArrayList items, OnItemActionListener listener) {
        this.cardView=cardView;
        this.titleView=titleView;
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The first ad starts loading at construction, so one may already be ready by the first
        // guarded click; loading is asynchronous and the constructor does not wait for it.
        loadAd();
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
        // The row id is simply its position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        SearchViewHolder searchViewHolder;
        // Rows are recycled through the view tag, so the visibility and colours changed below are
        // first reset to the layout's defaults for each donor.
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.bb_items_bloodsearch, null);
            searchViewHolder = new SearchViewHolder(rowView);
            rowView.setTag(searchViewHolder);
        } else {
            searchViewHolder = (SearchViewHolder) rowView.getTag();
        }

        BloodDonor bloodDonor = (BloodDonor) items.get(position);
        searchViewHolder.itemsLayout.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        searchViewHolder.bgpContactLayout.setVisibility(View.GONE);
        searchViewHolder.mobLayout.setVisibility(View.GONE);
        searchViewHolder.altLayout.setVisibility(View.GONE);
        searchViewHolder.locationLayout.setVisibility(View.VISIBLE);
        searchViewHolder.additionalLayout.setVisibility(View.VISIBLE);
        searchViewHolder.replyLayout.setVisibility(View.GONE);
        searchViewHolder.replyDateLayout.setVisibility(View.GONE);
        searchViewHolder.requestTimeLayout.setVisibility(View.GONE);
        searchViewHolder.requestStatusLayout.setVisibility(View.GONE);
        searchViewHolder.requestLayout.setVisibility(View.GONE);
        searchViewHolder.requestLineBreakText.setVisibility(View.GONE);
        searchViewHolder.requestBgpText.setVisibility(View.VISIBLE);
        searchViewHolder.requestCancelText.setVisibility(View.GONE);
        // The status text takes requestText's colours as its neutral colour, and the typeface is
        // reset, because the accepted branch below makes it green and bold on a row that may be
        // recycled.
        searchViewHolder.requestStatusText.setTextColor(searchViewHolder.requestText.getTextColors());
        searchViewHolder.requestStatusText.setTypeface(Typeface.DEFAULT);

        searchViewHolder.stateText.setText(": " + bloodDonor.getState());
        // Location is hidden only when both place and locality are the literal text "null"; if
        // only one is, the row still shows it, for example ": Town - null".
        if (bloodDonor.getPlace().equals("null") && bloodDonor.getLocality().equals("null")) {
            searchViewHolder.locationLayout.setVisibility(View.GONE);
        } else {
            searchViewHolder.placeText.setText(": " + bloodDonor.getPlace() + " - " +
                    bloodDonor.getLocality());
        }

        searchViewHolder.nameText.setText(
                ": " + bloodDonor.getName() + " (" + bloodDonor.getBloodGroup() + ")");
        searchViewHolder.aboutText.setText(": " + bloodDonor.getAbout());
        searchViewHolder.altMobText.setText(": " + bloodDonor.getAltMobile());

        String age;

        // A date of birth longer than four characters is passed to static_methods.getAge; a null
        // or shorter value falls back to the stored age string.
        if (bloodDonor.getDateOfBirth() != null && bloodDonor.getDateOfBirth().length() > 4) {
            age = String.valueOf(static_methods.getAge(bloodDonor.getDateOfBirth()));
        } else {
            age = bloodDonor.getAge();
        }

        searchViewHolder.ageText.setText(
                ": " + bloodDonor.getGender() + " (" + age + ")");

        searchViewHolder.mobText.setText(": " + bloodDonor.getMobile());
        searchViewHolder.requestTimeText.setText(": " + bloodDonor.getRequestTime());
        searchViewHolder.requestText.setText(": " + bloodDonor.getRequest());
        searchViewHolder.requestStatusText.setText(": " + bloodDonor.getRequestStatus());
        searchViewHolder.requestReplyText.setText(": " + bloodDonor.getRequestReply());
        searchViewHolder.requestReplyDateText.setText(": " + bloodDonor.getReplyDate());

        // showContact is parsed as an integer, so non-numeric text throws NumberFormatException.
        // The value 1 reveals all contact rows and hides both the request and cancel buttons; any
        // other number leads to the request-state checks below.
        if (Integer.parseInt(bloodDonor.getShowContact()) == 1) {
            searchViewHolder.bgpContactLayout.setVisibility(View.VISIBLE);
            searchViewHolder.mobLayout.setVisibility(View.VISIBLE);
            searchViewHolder.altLayout.setVisibility(View.VISIBLE);
            searchViewHolder.replyLayout.setVisibility(View.GONE);
            searchViewHolder.replyDateLayout.setVisibility(View.GONE);
            searchViewHolder.requestCancelText.setVisibility(View.GONE);
            searchViewHolder.requestBgpText.setVisibility(View.GONE);
        } else {
            // A donor who has already been requested gets the cancel button and the request, time
            // and status lines in place of the request button.
            if (bloodDonor.isRequested()) {
                searchViewHolder.requestBgpText.setVisibility(View.GONE);
                searchViewHolder.requestCancelText.setVisibility(View.VISIBLE);
                searchViewHolder.requestLineBreakText.setVisibility(View.VISIBLE);
                searchViewHolder.requestTimeLayout.setVisibility(View.VISIBLE);
                searchViewHolder.requestStatusLayout.setVisibility(View.VISIBLE);
                searchViewHolder.requestLayout.setVisibility(View.VISIBLE);
                searchViewHolder.replyLayout.setVisibility(View.GONE);
                searchViewHolder.replyDateLayout.setVisibility(View.GONE);
            }
            // A status containing "accept" in any case tints the row light green, reveals contact
            // and reply rows, and makes the status bold green. This applies even when
            // isRequested() is false.
            if (bloodDonor.getRequestStatus() != null && bloodDonor.getRequestStatus().toLowerCase().contains("accept")) {
                searchViewHolder.itemsLayout.setBackgroundColor(
                        context.getResources().getColor(R.color.veryLightGreen));
                searchViewHolder.bgpContactLayout.setVisibility(View.VISIBLE);
                searchViewHolder.mobLayout.setVisibility(View.VISIBLE);
                searchViewHolder.altLayout.setVisibility(View.VISIBLE);
                searchViewHolder.replyLayout.setVisibility(View.VISIBLE);
                searchViewHolder.replyDateLayout.setVisibility(View.VISIBLE);
                searchViewHolder.requestStatusText.setTextColor(
                        context.getResources().getColor(R.color.Green));
                searchViewHolder.requestStatusText.setTypeface(searchViewHolder.requestStatusText.
                        getTypeface(), Typeface.BOLD);
                searchViewHolder.requestCancelText.setVisibility(View.GONE);
            }
            // Reply rows also appear for a requested donor whose status contains "reject". For
            // example, a requested donor with status "Rejected" shows the reply and reply date
            // while the contact rows stay hidden. A status of the literal text "null" skips this
            // check.
            if (bloodDonor.getRequestStatus() != null
                    && !bloodDonor.getRequestStatus().equalsIgnoreCase("null")) {
                if (bloodDonor.isRequested() && (bloodDonor.getRequestStatus().toLowerCase().contains("accept")
                        || bloodDonor.getRequestStatus().toLowerCase().contains("reject"))) {
                    searchViewHolder.replyLayout.setVisibility(View.VISIBLE);
                    searchViewHolder.replyDateLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // These checks run after the branches above, so a null, empty or "null" alternative mobile
        // or about text hides its row even when showContact revealed it.
        if (bloodDonor.getAltMobile() == null || bloodDonor.getAltMobile().equalsIgnoreCase("")
                || bloodDonor.getAltMobile().equalsIgnoreCase("null")) {
            searchViewHolder.altLayout.setVisibility(View.GONE);
        }
        if (bloodDonor.getAbout() == null || bloodDonor.getAbout().equalsIgnoreCase("")
                || bloodDonor.getAbout().equalsIgnoreCase("null")) {
            searchViewHolder.additionalLayout.setVisibility(View.GONE);
        }

        // Listeners are reassigned on every bind so that a recycled row acts on its current donor
        // and position. The donor id is passed second and the action name third.
        searchViewHolder.requestBgpText.setOnClickListener(v -> runAfterAd(
                () -> listener.onAction(position, bloodDonor.getId(), "BloodRequest")));
        // Cancelling a request is reported straight to the listener, with no ad shown first.
        searchViewHolder.requestCancelText.setOnClickListener(v -> listener.onAction(position,
                bloodDonor.getId(), "CancelRequest"));
        searchViewHolder.mobText.setOnClickListener(v -> runAfterAd(
                () -> context.startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + bloodDonor.getMobile())))));
        searchViewHolder.altMobText.setOnClickListener(v -> context.startActivity
                (new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bloodDonor.getAltMobile()))));
        searchViewHolder.phoneCallIcon.setOnClickListener(v -> runAfterAd(()-> context.startActivity
                (new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bloodDonor.getMobile())))));
        searchViewHolder.copyIcon.setOnClickListener(v -> runAfterAd(
                ()-> copyContactNumber(bloodDonor.getMobile())));
        searchViewHolder.saveIcon.setOnClickListener(v -> runAfterAd(() -> saveContact(bloodDonor.getMobile(),
                bloodDonor.getName(), bloodDonor.getBloodGroup())));
        // The email action is not ad-guarded. It puts the donor's single address in EXTRA_EMAIL,
        // sets a subject built from the blood group and an empty body, and launches a chooser from
        // the activity.
        searchViewHolder.emailIcon.setOnClickListener(v -> {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String[] recipients = {bloodDonor.getEmail()};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, bloodDonor.getBloodGroup() +
                    " Blood Group Required, Please Help");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            emailIntent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(emailIntent, "Choose an email client :"));
        });
        searchViewHolder.whatsappIcon.setOnClickListener(v -> runAfterAd(
                ()-> shareRequest(bloodDonor)));

        return rowView;
    }

    /**
     * Each view is looked up once, when a row is inflated; getView then reads them from the row's
     * tag.
     */
    public static class SearchViewHolder {
        public LinearLayout bgpContactLayout;
        public LinearLayout itemsLayout;
        public TextView stateText;
        public TextView placeText;
        public TextView nameText;
        public TextView aboutText;
        public TextView altMobText;
        public TextView ageText;
        public TextView mobText;
        public TextView requestStatusText;
        public TextView requestTimeText;
        public TextView requestText;
        public TextView requestReplyText;
        public TextView requestReplyDateText;
        public TextView requestLineBreakText;
        public TextView requestBgpText;
        public TextView requestCancelText;
        public ImageView phoneCallIcon;
        public ImageView copyIcon;
        public ImageView saveIcon;
        public ImageView emailIcon;
        public ImageView whatsappIcon;
        public LinearLayout additionalLayout;
        public LinearLayout mobLayout;
        public LinearLayout altLayout;
        public LinearLayout locationLayout;
        public LinearLayout replyLayout;
        public LinearLayout replyDateLayout;
        public LinearLayout requestTimeLayout;
        public LinearLayout requestStatusLayout;
        public LinearLayout requestLayout;

        public SearchViewHolder(View row) {
            bgpContactLayout = row.findViewById(R.id.ll_bgp_contact);
            itemsLayout = row.findViewById(R.id.items_bb);
            stateText = row.findViewById(R.id.tvState);
            placeText = row.findViewById(R.id.tvPlace);
            nameText = row.findViewById(R.id.tvNmae);
            aboutText = row.findViewById(R.id.tvAbout);
            altMobText = row.findViewById(R.id.alt_mob);
            ageText = row.findViewById(R.id.tvAge);
            mobText = row.findViewById(R.id.tvMob);
            additionalLayout = row.findViewById(R.id.ll_addl);
            mobLayout = row.findViewById(R.id.ll_mob);
            altLayout = row.findViewById(R.id.ll_alt);
            locationLayout = row.findViewById(R.id.ll_loc);
            replyLayout = row.findViewById(R.id.ll_req_reply);
            replyDateLayout = row.findViewById(R.id.ll_req_reply_dt);
            requestTimeLayout = row.findViewById(R.id.ll_req_time);
            requestStatusLayout = row.findViewById(R.id.ll_req_status);
            requestLayout = row.findViewById(R.id.ll_req);
            requestStatusText = row.findViewById(R.id.tvReqStatus);
            requestTimeText = row.findViewById(R.id.tvReqTime);
            requestText = row.findViewById(R.id.tvReq);
            requestReplyText = row.findViewById(R.id.tvReqReply);
            requestReplyDateText = row.findViewById(R.id.tvReqRespDt);
            requestLineBreakText = row.findViewById(R.id.req_line_break);
            requestBgpText = row.findViewById(R.id.tv_req_bgp);
            requestCancelText = row.findViewById(R.id.tv_req_can);
            phoneCallIcon = row.findViewById(R.id.k_phone_call);
            copyIcon = row.findViewById(R.id.k_copy);
            saveIcon = row.findViewById(R.id.k_save);
            emailIcon = row.findViewById(R.id.k_email);
            whatsappIcon = row.findViewById(R.id.k_wapp);
        }
    }

    /**
     * The number goes on the clipboard under the label "Contact Number". The confirmation toast
     * appears only when the clipboard service is available.
     */
    public void copyContactNumber(String phoneNumber) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Contact Number", phoneNumber);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Contact number " + phoneNumber + " copied",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads an ad asynchronously using the unit id from resources. On success it stores the ad and
     * installs a callback that clears the field and loads again after a dismissal or a failure to
     * show.
     */
    public final void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                context,
                context.getResources().getString(R.string.interstitial_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        static_methods.doNothing("onAdLoaded: Interstitial ad loaded successfully.");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                static_methods.doNothing("Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                static_methods.doNothing("Ad dismissed fullscreen content. Loading next ad.");
                                interstitialAd = null;
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                static_methods.doNothing("Ad failed to show fullscreen content: " + adError.getMessage() + ". Attempting to load next ad.");
                                interstitialAd = null;
                                loadAd();
                            }

                            @Override
                            public void onAdImpression() {
                                static_methods.doNothing("Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                static_methods.doNothing("Ad showed fullscreen content.");
                                // Clearing the field once the ad shows ensures the same ad is
                                // never shown twice.
                                interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        static_methods.doNothing("Ad failed to load: " + adError.getMessage());
                        // A failed load leaves the field null and does not retry here; the next
                        // runAfterAd call finds it null and calls loadAd after running its task.
                        interstitialAd = null;
                    }
                });
    }

    public final void saveContact(String phoneNumber, String name, String bloodGroup) {
        // SHOW_OR_CREATE_CONTACT with a tel: URI, together with the FORCE_CREATE extra, opens the
        // contact editor prefilled with the name in the form "Name (Group)".
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
        intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name + " (" + bloodGroup + ")");
        context.startActivity(intent);
    }

    public final void shareRequest(BloodDonor bloodDonor) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String age;
        String gender;
        String about;
        String extraContactNo = "";
        // A null or empty about text is left out; otherwise it is trimmed and wrapped, for example
        // "needs O+" becomes "(needs O+) ".
        if (bloodDonor.getAbout() == null || (bloodDonor.getAbout().equalsIgnoreCase(""))) {
            about = "";
        } else {
            about = "(" + bloodDonor.getAbout().trim() + ") ";
        }
        if (bloodDonor.getDateOfBirth() != null && bloodDonor.getDateOfBirth().length() > 4) {
            age = String.valueOf(static_methods.getAge(bloodDonor.getDateOfBirth()));
        } else {
            age = bloodDonor.getAge();
        }
        // The gender is abbreviated next to the age: "Female" with age "25" gives " (F-25)", and
        // "Male" gives M. Any other non-null gender gives TG, and a null gender gives just "
        // (25)".
        if (bloodDonor.getGender() != null) {
            if (bloodDonor.getGender().equalsIgnoreCase("Male")) {
                gender = " (M-" + age + ")";
            } else if (bloodDonor.getGender().equalsIgnoreCase("Female")) {
                gender = " (F-" + age + ")";
            } else {
                gender = " (TG-" + age + ")";
            }
        } else {
            gender = " (" + age + ")";
        }

        if (bloodDonor.getAltMobile() == null || (bloodDonor.getAltMobile().equalsIgnoreCase(""))) {
            extraContactNo = "";
        } else {
            extraContactNo = "\nAlternate Contact No: " + bloodDonor.getAltMobile().trim();
        }

        // The blood group, name and mobile are trimmed directly, so they must not be null. The
        // text ends with "Get more at" followed directly by the download_app string, with no space
        // between them.
        String shareBody = "Blood Group: " + bloodDonor.getBloodGroup().trim() +
                "\n" + "Name: " + bloodDonor.getName().trim() + gender +
                "\n" + "Mobile No: " + bloodDonor.getMobile().trim() + extraContactNo +
                "\n" + "Place: " + bloodDonor.getState() + " - " +
                bloodDonor.getPlace() + " - " + bloodDonor.getLocality() + "\n" +
                about + "\n\n" + "Get more at" + context.getResources().getString(R.string.download_app);

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sendIntent, "Share this through"));
    }

    // Shows the loaded interstitial ad first and runs the task once it closes;
    // without a loaded ad the task runs at once and a new ad is requested.
    public final void runAfterAd(Task2 task) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            // This callback replaces the one set in loadAd, so closing this ad runs the task but
            // does not request a new ad. The next call then finds the field null, runs its task at
            // once and calls loadAd.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    static_methods.doNothing("Ad dismissed. Proceeding with the action.");
                    // The task runs either when the ad is dismissed or when it fails to show, so
                    // it runs exactly once on either path.
                    task.execute();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    static_methods.doNothing("Ad failed to show: " + adError.getMessage() + ". Proceeding with the action.");
                    task.execute();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    static_methods.doNothing("Ad showed fullscreen content.");
                    interstitialAd = null;
                }
            });
        } else {
            static_methods.doNothing("Interstitial ad not ready. Proceeding directly with the action.");
            task.execute();
            // The task runs first and the new ad is requested afterwards, so the action is never
            // delayed by loading.
            loadAd();
        }
    }
}

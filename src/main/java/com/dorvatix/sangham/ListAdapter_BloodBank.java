/*
 * Builds donor rows from items_blood_bank entries and wires four action icons on each row to
 * platform intents. getView inflates items_shakhakal and writes the donor's place, name with blood
 * group, notes, alternate number, gender with age and mobile number. It then attaches listeners
 * that copy the mobile number to the clipboard, open the contacts app to save it, start an email,
 * or share a text summary. Rows with an empty about or alternate number hide that section.
 */
package com.dorvatix.sangham;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ListAdapter_BloodBank extends BaseAdapter {
    private Context mContext;
    private ArrayList mItemList;

    public ListAdapter_BloodBank(Context c, ArrayList<items_blood_bank> target) {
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

        grid = View.inflate(mContext,R.layout.items_shakhakal,null);

        TextView tvPlace = (TextView)grid.findViewById(R.id.tvPlace);
        TextView tvNmae = (TextView)grid.findViewById(R.id.tvNmae);
        TextView tvAbout = (TextView)grid.findViewById(R.id.tvAbout);
        TextView tvAltMob = (TextView) grid.findViewById(R.id.alt_mob);
        TextView tvAge = (TextView)grid.findViewById(R.id.tvAge);
        TextView tvMob = (TextView)grid.findViewById(R.id.tvMob);
        LinearLayout ll_addl = (LinearLayout)grid.findViewById(R.id.ll_addl);
        LinearLayout ll_alt = (LinearLayout)grid.findViewById(R.id.ll_alt);

        // It is declared final so the four click listeners below can still read this row's donor
        // after getView has returned.
        final items_blood_bank it = (items_blood_bank)getItem(position);

        // Each value is prefixed with ": ". For example, district A and taluk B show as ": A - B",
        // and name N with group O+ shows as ": N (O+)".
        tvPlace.setText(": "+String.valueOf(it.getDist()+" - "+it.getTaluk()));
        tvNmae.setText(": "+it.getName()+" ("+it.getBgp()+")");
        tvAbout.setText(": "+it.getAbout());
        tvAltMob.setText(": "+it.getAlt_no());
        tvAge.setText(": "+it.getGender()+" ("+it.getAge()+")");
        tvMob.setText(": "+it.getMob());

        ImageView KcallBtn = (ImageView)grid.findViewById(R.id.k_call);
        KcallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mobile number is copied as a URI clip labelled URI, and the confirming toast
                // appears only when the clipboard service was obtained.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                Uri uriText = Uri.parse(it.getMob());
                ClipData clipData = ClipData.newUri(mContext.getContentResolver(), "URI", uriText);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipData);
                    Toast.makeText(mContext, "Contact number "+it.getMob()+" copied", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView KsaveBtn = (ImageView)grid.findViewById(R.id.k_save);
        KsaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the contacts app on a tel: URI for the mobile number with
                // FORCE_CREATE set, and pre-fills the name as the donor name followed by the blood
                // group in parentheses.
                Intent intentContact = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + it.getMob()));
                intentContact.putExtra(ContactsContract.Intents.FORCE_CREATE, true);
                intentContact.putExtra(ContactsContract.Intents.Insert.NAME, it.getName()+" ("+it.getBgp()+")");

                mContext.startActivity(intentContact);
            }
        });

        ImageView KemailBtn = (ImageView) grid.findViewById(R.id.k_email);
        KemailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mailto URI targets the donor's stored email. The subject names the group, so
                // group B+ gives "B+ Blood Group Required, Please Help", and the chooser lets the
                // user pick the mail app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",it.getEmail(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, it.getBgp()+" Blood Group Required, Please Help");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                mContext.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });

        ImageView KwappBtn = (ImageView) grid.findViewById(R.id.k_wapp);
        KwappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // The optional note stays an empty string unless about has text, in which case it
                // becomes "(about) " placed before the closing resource string.
                String aAbout = "";

                if (!it.getAbout().equalsIgnoreCase("")){
                    aAbout = "("+it.getAbout()+") ";
                }

                String aGender = "";

                // Gender becomes a letter tag with the age: Male aged 30 gives " (M-30)", Female
                // gives " (F-30)", and any other value, including an empty one, falls to TG.
                if (it.getGender().equalsIgnoreCase("Male")){
                    aGender = " (M-"+it.getAge()+")";
                }else if (it.getGender().equalsIgnoreCase("Female")){
                    aGender = " (F-"+it.getAge()+")";
                }else{
                    aGender = " (TG-"+it.getAge()+")";
                }

                String aAltNo = "";

                if (!it.getAlt_no().equalsIgnoreCase("")){
                    aAltNo = "\nAlternate Contact No: "+it.getAlt_no();
                }


                // The message lines come in this order: blood group, name with gender tag, mobile,
                // the optional alternate-number line, district - taluk, then the optional note
                // joined directly to download_app_get_more.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "Blood Group: "+it.getBgp()+"\nName: "+it.getName()+aGender+"\nMobile No: "+it.getMob()+aAltNo+"\nPlace: "+it.getDist()+" - "+it.getTaluk()+
                                "\n"+aAbout+mContext.getResources().getString(R.string.download_app_get_more));

                sendIntent.setType("text/plain");
                mContext.startActivity(Intent.createChooser(sendIntent, "Share this through"));
            }
        });


        // Empty about and alternate-number fields collapse their sections with GONE. Because each
        // row is freshly inflated, these sections start visible and need no reset when the value
        // is present.
        if (it.getAbout().equalsIgnoreCase("")){
            ll_addl.setVisibility(View.GONE);
        }
        if (it.getAlt_no().equalsIgnoreCase("")){
            ll_alt.setVisibility(View.GONE);
        }


        return grid;
    }
}

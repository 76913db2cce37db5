/*
 * Collects and submits a donor's blood bank profile, and keeps the form in step with what the
 * server already holds. On creation it builds endpoint URLs from stored preferences, may fetch the
 * saved profile to prefill the form, loads districts, and reloads taluks each time a real district
 * is picked. The profile response stores old_dist and old_taluk; the district and taluk responses
 * then read them to reselect the saved entries, so these fields link requests that finish in any
 * order. The register button checks its inputs in a fixed order and posts them through reg, which
 * on success marks the user registered and opens the search screen. Two static helpers serve other
 * screens: one shows a prompt that leads here, the other posts a profile visibility change.
 */
package com.dorvatix.sangham;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodBankRegActivity extends AppCompatActivity {

    /**
     * Endpoint URLs, assigned in onCreate only when a base_url preference is stored.
     */
    String url_jilla,url_taluks,url_reg,url_myProfile;
    /**
     * sex starts as "Male" so the gender check passes before any checkbox is touched; each
     * checkbox click overwrites it.
     */
    String district="",taluk="",bloodGroup="",sex="Male";
    SharedPreferences prefs;
    EditText et_name,et_age,et_mob,et_wapp_no,et_email,et_about;
    CheckBox ch_male,ch_female,ch_tg;
    Spinner sp_dist,sp_taluks,sp_blood;
    Button btn_reg;
    LinearLayout ll_form;
    RelativeLayout reg_progressBar;
    TextView pb_tv;
    /**
     * mode comes from the launching intent. old_dist and old_taluk are filled by myProfile, and an
     * empty value means there is no saved entry to reselect.
     */
    String mode,old_dist="",old_taluk="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.blood_bank));

        // The same preference file name is used by reg and hide_show_details, so the flags they
        // write are read back here on the next launch.
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String base_url = prefs.getString("base_url",null);
        String dir_url = prefs.getString("dir_url",null);
        if (base_url!=null){
            // Each URL is base_url, then dir_url, then the script name, joined with no separator,
            // so any slash has to be part of the stored values.
            url_jilla = base_url+dir_url+"districts.php";
            url_taluks = base_url+dir_url+"taluks.php";
            url_reg = base_url+dir_url+"reg_blood_bank.php";
            url_myProfile = base_url+dir_url+"my_bgp_profile.php";
        }

        reg_progressBar = findViewById(R.id.reg_progressBar);
        pb_tv = findViewById(R.id.pb_tv);
        sp_dist = findViewById(R.id.districts);
        sp_taluks = findViewById(R.id.taluks);
        sp_blood = findViewById(R.id.blood);
        et_name = findViewById(R.id.name);
        et_age = findViewById(R.id.Age);
        et_mob = findViewById(R.id.Mobile);
        et_email = findViewById(R.id.email);
        et_wapp_no = findViewById(R.id.et_wapp_no);
        et_about = findViewById(R.id.et_about);
        ch_male = findViewById(R.id.male);
        ch_female = findViewById(R.id.female);
        ch_tg = findViewById(R.id.tg);
        btn_reg = findViewById(R.id.btn_reg);
        ll_form = findViewById(R.id.ll_form);

        // bb_alert starts this screen without this extra, so mode is null on that path.
        mode = getIntent().getStringExtra("mode");

        // A missing is_registered key counts as "No". The profile is fetched in edit mode or for
        // an unregistered user, so a registered user opening the screen without editProfile mode
        // gets an empty form.
        String is_reg = prefs.getString("is_registered","No");
        if ((mode!=null && mode.equalsIgnoreCase("editProfile"))||is_reg.equalsIgnoreCase("No")){
            myProfile();
        }

        // The districts request is queued after the profile request. Reselection uses whatever
        // old_dist holds at the moment the district response arrives.
        sangha_jilla();

        // Setting an adapter or a selection also fires this listener. When sangha_jilla selects
        // old_dist, this listener therefore loads that district's taluks, and that response then
        // reselects old_taluk.
        sp_dist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String dInst = sp_dist.getSelectedItem().toString();
                // The placeholder string has to match the first entry added in sangha_jilla
                // exactly, or a taluk request is sent for the prompt text.
                if (!dInst.equals("Select your District")){
                    taluks(dInst);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The three checkboxes act as a radio group. The checked box is made unclickable so it
        // cannot be unticked, and the other two are made clickable again and cleared. sex is set
        // before isChecked is tested.
        ch_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = "Male";
                if (ch_male.isChecked()){
                    ch_male.setClickable(false);
                    ch_female.setClickable(true);
                    ch_tg.setClickable(true);
                    ch_female.setChecked(false);
                    ch_tg.setChecked(false);
                }
            }
        });

        ch_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = "Female";
                if (ch_female.isChecked()){
                    ch_female.setClickable(false);
                    ch_male.setClickable(true);
                    ch_tg.setClickable(true);
                    ch_male.setChecked(false);
                    ch_tg.setChecked(false);
                }
            }
        });

        ch_tg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = "Transgender";
                if (ch_tg.isChecked()){
                    ch_tg.setClickable(false);
                    ch_male.setClickable(true);
                    ch_female.setClickable(true);
                    ch_male.setChecked(false);
                    ch_female.setChecked(false);
                }
            }
        });

        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                String name = et_name.getText().toString();
                String age = et_age.getText().toString();
                // m1 is read from the WhatsApp field and becomes mob. m2 comes from the other
                // mobile field, is never validated, and becomes alt_no. myProfile fills these two
                // fields from mob and alt_no in the same way.
                String m1 = et_wapp_no.getText().toString();
                String m2 = et_mob.getText().toString();
                String email = et_email.getText().toString();
                String about = et_about.getText().toString();
                String dInst = sp_dist.getSelectedItem().toString();
                String tInst = sp_taluks.getSelectedItem().toString();
                String bInst = sp_blood.getSelectedItem().toString();

                if (dInst.equals("Select your District")){
                    Toast.makeText(BloodBankRegActivity.this, "Please select your District", Toast.LENGTH_SHORT).show();
                }else if (tInst.equals("Select your Taluk")){
                    Toast.makeText(BloodBankRegActivity.this, "Please select your Taluk", Toast.LENGTH_SHORT).show();
                }else if (bInst.equals("Select Blood Group")){
                    Toast.makeText(BloodBankRegActivity.this, "Select Blood Group", Toast.LENGTH_SHORT).show();
                }else if(name.length()<3){
                    Toast.makeText(BloodBankRegActivity.this, "Please enter your Full Name", Toast.LENGTH_SHORT).show();
                }else if (age.length()<1){
                    Toast.makeText(BloodBankRegActivity.this, "Please enter your Age", Toast.LENGTH_SHORT).show();
                }else if (m1.length()<10){
                    Toast.makeText(BloodBankRegActivity.this, "Please enter a valid Mobile Number", Toast.LENGTH_SHORT).show();
                }else if(!email.contains("@")||email.length()<6){
                    Toast.makeText(BloodBankRegActivity.this, "Please enter valid E-Mail Address", Toast.LENGTH_SHORT).show();
                }else if (sex.length()<4){
                    Toast.makeText(BloodBankRegActivity.this, "Please select your Gender", Toast.LENGTH_SHORT).show();
                }else {
                    // Either identifier may be null, and reg then leaves that parameter out.
                    SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    String IMEI = prefs.getString("IMEI", null);
                    String android_id = prefs.getString("android_id", null);
                    reg(IMEI,android_id,name,age,m1,m2,email,dInst,tInst,about,bInst,sex);
                }
            }
        });
    }

    /**
     * Fills sp_dist from the server. The list always starts with the prompt entry, so real
     * districts begin at position 1 and the listener's placeholder test can skip position 0.
     */
    public void sangha_jilla(){
        reg_progressBar.setVisibility(View.VISIBLE);
        pb_tv.setText("Searching for Districts, Please wait...");
        ArrayList<String> jilla_arr = new ArrayList<>();
        jilla_arr.add("Select your District");

        StringRequest jilla_stringRequest = new StringRequest(Request.Method.POST ,url_jilla, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress overlay is hidden before parsing, so it is gone even when the JSON
                // turns out to be bad.
                reg_progressBar.setVisibility(View.GONE);
                try{
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("success").equalsIgnoreCase("true")){

                        // data is read as a string and parsed again, and each element is likewise
                        // parsed from its string form. This accepts elements sent either as
                        // objects or as JSON text.
                        JSONArray data_arr = new JSONArray(obj.getString("data"));
                        for(int i=0; i<data_arr.length(); i++ ){
                            JSONObject tObj = new JSONObject(data_arr.getString(i));
                            String dist = tObj.getString("dist");
                            jilla_arr.add(dist);
                        }

                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(BloodBankRegActivity.this, android.R.layout.simple_selectable_list_item, jilla_arr);
                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_dist.setAdapter(districtAdapter);
                        sp_dist.setVisibility(View.VISIBLE);
                        // getPosition compares with equals, so old_dist has to match a server
                        // district exactly, including case.
                        if (!old_dist.equalsIgnoreCase("")){
                            int pos = districtAdapter.getPosition(old_dist);
                            sp_dist.setSelection(pos);
                        }
                    }else{
                        Toast.makeText(BloodBankRegActivity.this, "Sorry, Something went wrong, contact developer", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reg_progressBar.setVisibility(View.GONE);
                Toast.makeText(BloodBankRegActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // The districts script receives only this fixed auth parameter.
                params.put("auth","YOUR_AUTH_KEY");
                return params;
            }
        };
        MySingleton.getInstance(BloodBankRegActivity.this).addToRequestQueue(jilla_stringRequest);
    }

    /**
     * Each call builds a new list and adapter, so taluks from a previously chosen district are
     * replaced, not added to.
     */
    public void taluks(final String dist){
        reg_progressBar.setVisibility(View.VISIBLE);
        pb_tv.setText("Searching for Taluks, Please wait...");
        final ArrayList<String> talukList = new ArrayList<>();
        talukList.add("Select your Taluk");

        StringRequest taluk_stringRequest = new StringRequest(Request.Method.POST, url_taluks, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("success").equalsIgnoreCase("true")){
                        // On this path the overlay is hidden only on success. The failure branch
                        // hides the taluk spinner and leaves the overlay as it is.
                        reg_progressBar.setVisibility(View.GONE);
                        JSONArray data_arr = new JSONArray(obj.getString("data"));
                        for(int i=0; i<data_arr.length(); i++ ){
                            JSONObject tObj = new JSONObject(data_arr.getString(i));
                            String taluk = tObj.getString("taluk");
                            talukList.add(taluk);
                        }

                        // Despite the variable name, this adapter holds taluks, and it becomes
                        // sp_taluks' adapter.
                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(BloodBankRegActivity.this,android.R.layout.simple_selectable_list_item, talukList);
                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_taluks.setAdapter(districtAdapter);
                        sp_taluks.setVisibility(View.VISIBLE);
                        // Reselection happens on every taluk load while old_taluk is non-empty,
                        // even after the user has picked a different district.
                        if (!old_taluk.equalsIgnoreCase("")){
                            int pos = districtAdapter.getPosition(old_taluk);
                            sp_taluks.setSelection(pos);
                        }
                    }else{
                        sp_taluks.setVisibility(View.GONE);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reg_progressBar.setVisibility(View.GONE);
                Toast.makeText(BloodBankRegActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("dist",dist);
                return params;
            }
        };
        MySingleton.getInstance(BloodBankRegActivity.this).addToRequestQueue(taluk_stringRequest);
    }

    /**
     * Asks the server for the stored profile, identifying the device with whichever of imei,
     * android_id and a non-zero user_id are available. Only the first element of data is used.
     */
    public void myProfile(){
        reg_progressBar.setVisibility(View.VISIBLE);
        pb_tv.setText("Validating user, please wait...");
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        final String IMEI = prefs.getString("IMEI", null);
        final String android_id = prefs.getString("android_id", null);

        StringRequest tStartRequest = new StringRequest(Request.Method.POST, url_myProfile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject mainObject = new JSONObject(response);
                    if(mainObject.getString("success").equalsIgnoreCase("true")){
                        reg_progressBar.setVisibility(View.GONE);
                        JSONArray data_arr = new JSONArray(mainObject.getString("data"));
                        // getString and getInt throw JSONException for a missing key, which
                        // abandons everything after that point, so the form stays partly filled
                        // and the overlay stays visible.
                        JSONObject dObj = new JSONObject(data_arr.getString(0));
                        int id = dObj.getInt("id");
                        String imei = dObj.getString("imei");
                        String name = dObj.getString("name");
                        String bgp = dObj.getString("bgp");
                        String age = dObj.getString("age");
                        String mob = dObj.getString("mob");
                        String alt_no = dObj.getString("alt_no");
                        String email = dObj.getString("email");
                        // These values are stored for later, not applied here. The district and
                        // taluk responses use them to reselect the saved entries.
                        old_dist = dObj.getString("dist");
                        old_taluk = dObj.getString("taluk");
                        String about = dObj.getString("about");
                        int is_public = dObj.getInt("is_public");
                        int is_active = dObj.getInt("is_active");
                        int is_deleted = dObj.getInt("is_deleted");
                        String dtm = dObj.getString("dttm");
                        String gender = dObj.getString("gender");
                        String is_agreed = dObj.getString("is_agreed");

                        et_name.setText(name);
                        et_age.setText(age);
                        et_wapp_no.setText(mob);
                        et_mob.setText(alt_no);
                        et_email.setText(email);
                        et_about.setText(about);
                        btn_reg.setText("Update");

                        // The position is looked up in a new adapter built over R.array.bloods. It
                        // matches sp_blood only if that spinner lists the same array in the same
                        // order.
                        if (!bgp.equalsIgnoreCase("")){
                            String []bloodGroups = getResources().getStringArray(R.array.bloods);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(BloodBankRegActivity.this,android.R.layout.simple_spinner_dropdown_item,bloodGroups);
                            int pos = adapter.getPosition(bgp);
                            sp_blood.setSelection(pos);
                        }

                        // Any gender text other than Male or Female, including an empty one, ticks
                        // the third box.
                        if (gender.equalsIgnoreCase("Male")){
                            ch_male.setChecked(true);
                            ch_female.setChecked(false);
                            ch_tg.setChecked(false);
                        }else if(gender.equalsIgnoreCase("Female")){
                            ch_male.setChecked(false);
                            ch_female.setChecked(true);
                            ch_tg.setChecked(false);
                        }else {
                            ch_tg.setChecked(true);
                            ch_male.setChecked(false);
                            ch_female.setChecked(false);
                        }

                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reg_progressBar.setVisibility(View.GONE);
                Toast.makeText(BloodBankRegActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                if (IMEI != null) {
                    params.put("imei", IMEI);
                }
                if (android_id != null) {
                    params.put("android_id", android_id);
                }
                // prefs here is the local re-read, and user_id 0 is treated as meaning no user id
                // is stored.
                int user_id = prefs.getInt("user_id",0);
                if (user_id!=0){
                    params.put("user_id", String.valueOf(user_id));
                }
                return params;
            }
        };
        MySingleton.getInstance(BloodBankRegActivity.this).addToRequestQueue(tStartRequest);
    }

    /**
     * Posts the form values. A successful response is the only path that updates the preference
     * flags and leaves this screen.
     */
    public void reg(final String imei, final String android_id, final String name, final String age, final String mob,
                    final String alt_no, final String email, final String dist, final String taluk, final String about,
                    final String blood, final String sex){
        reg_progressBar.setVisibility(View.VISIBLE);
        pb_tv.setText("Submitting, please wait....");

        StringRequest reg_request = new StringRequest(Request.Method.POST, url_reg, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject mainObject = new JSONObject(response);
                    if(mainObject.getString("success").equalsIgnoreCase("true")){
                        reg_progressBar.setVisibility(View.GONE);
                        Toast.makeText(BloodBankRegActivity.this, mainObject.getString("message"), Toast.LENGTH_LONG).show();
                        // Setting is_registered to "Yes" means the next plain launch skips the
                        // profile prefill. is_public is reset to 1 on every successful submit.
                        SharedPreferences shp = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = shp.edit();
                        editor.putString("is_registered", "Yes");
                        editor.putInt("is_public", 1);
                        editor.apply();
                        Intent bb_intent = new Intent(BloodBankRegActivity.this, BloodBankSearchActivity.class);
                        startActivity(bb_intent);
                        // finish also runs the slide animation set in the override below.
                        finish();
                    }else{
                        Toast.makeText(BloodBankRegActivity.this, "Something went wrong, try again later", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reg_progressBar.setVisibility(View.GONE);
                Toast.makeText(BloodBankRegActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                if (imei != null) {
                    params.put("imei", imei);
                }
                if (android_id != null) {
                    params.put("android_id", android_id);
                }
                int user_id = prefs.getInt("user_id",0);
                if (user_id!=0){
                    params.put("user_id", String.valueOf(user_id));
                }
                params.put("name", name);
                params.put("age", age);
                params.put("mob", mob);
                params.put("email", email);
                params.put("dist", dist);
                params.put("taluk", taluk);
                params.put("alt_no", alt_no);
                params.put("about", about);
                params.put("bgp", blood);
                params.put("sex", sex);
                // Agreement is always sent as "1"; no checkbox in the form feeds it.
                params.put("isAgreed", "1");
                return params;
            }
        };
        MySingleton.getInstance(BloodBankRegActivity.this).addToRequestQueue(reg_request);
    }

    /**
     * Static so other screens can call it with their own context. It inflates a custom layout and
     * shows it as a cancelable dialog.
     */
    public static void bb_alert(final Context ctx, final String intentFrom) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_alert_dialog_layout, null);

        TextView title = view.findViewById(R.id.title);
        TextView msg = view.findViewById(R.id.msg);

        builder.setView(view);
        builder.setCancelable(true);

        title.setText(R.string.blood_bank);
        // The HTML entities and the br and b tags in this text are rendered by Html.fromHtml
        // below, not shown as raw text.
        String alert_msg = "&#x25E9; \u0d2c\u0d4d\u0d32\u0d21\u0d4d \u0d2c\u0d3e\u0d19\u0d4d\u0d15\u0d3f\u0d7d \u0d24\u0d3f\u0d30\u0d2f\u0d7d \u0d38\u0d57\u0d15\u0d30\u0d4d\u0d2f\u0d02 \u0d32\u0d2d\u0d4d\u0d2f\u0d2e\u0d3e\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3f\u0d28\u0d4d \u0d06\u0d26\u0d4d\u0d2f\u0d02 \u0d30\u0d1c\u0d3f\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d7c \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15. <br><br>" +
                " &#x25E9; \u0d30\u0d15\u0d4d\u0d24\u0d26\u0d3e\u0d28\u0d24\u0d4d\u0d24\u0d3f\u0d28\u0d4d \u0d38\u0d28\u0d4d\u0d28\u0d26\u0d4d\u0d27\u0d28\u0d32\u0d4d\u0d32\u0d3e\u0d24\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28 \u0d38\u0d28\u0d4d\u0d26\u0d7c\u0d2d\u0d19\u0d4d\u0d19\u0d33\u0d3f\u0d7d \u0d24\u0d3e\u0d19\u0d4d\u0d15\u0d33\u0d41\u0d1f\u0d46 \u0d21\u0d40\u0d31\u0d4d\u0d31\u0d48\u0d7d\u0d38\u0d4d \u0d2e\u0d31\u0d4d\u0d31\u0d41\u0d33\u0d4d\u0d33\u0d35\u0d7c\u0d15\u0d4d\u0d15\u0d4d \u0d32\u0d2d\u0d4d\u0d2f\u0d2e\u0d3e\u0d15\u0d3e\u0d24\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d3e\u0d7b <b>Hide My Details</b> \u0d0e\u0d28\u0d4d\u0d28 \u0d13\u0d2a\u0d4d\u0d37\u0d7b \u0d09\u0d2a\u0d2f\u0d4b\u0d17\u0d3f\u0d15\u0d4d\u0d15\u0d3e\u0d35\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3e\u0d23\u0d4d.";
        msg.setText(Html.fromHtml(alert_msg));

        builder.setPositiveButton("Register Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts this activity without a mode extra, so only is_registered decides whether
                // the form is prefilled.
                Intent i=new Intent(ctx, BloodBankRegActivity.class);
                ctx.startActivity(i);
            }
        });
        builder.setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Every finish of this screen, including the one after a successful registration, uses these
     * slide transitions.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static so it can be called without this activity. The caller supplies the URL and all
     * identifiers. user_id 0 leaves that parameter out, while is_public is always sent.
     */
    public static void hide_show_details (final Context ctx , final String imei, final String android_id, final int user_id, final int is_public, String url){
        StringRequest reg_request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject mainObject = new JSONObject(response);
                    if(mainObject.getString("success").equalsIgnoreCase("true")){
                        Toast.makeText(ctx, mainObject.getString("message"), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = ctx.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                        // The stored is_public value comes from the server response, not from the
                        // requested is_public, so local state follows what the server reports.
                        editor.putInt("is_public", mainObject.getInt("is_public"));
                        editor.apply();
                    }else{
                        Toast.makeText(ctx, "Something went wrong, try again later", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ctx, "Check Internet Connection & Try again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                if (imei != null) {
                    params.put("imei", imei);
                }
                if (android_id != null) {
                    params.put("android_id", android_id);
                }
                if (user_id!=0){
                    params.put("user_id", String.valueOf(user_id));
                }
                params.put("is_public", String.valueOf(is_public));
                return params;
            }
        };
        MySingleton.getInstance(ctx).addToRequestQueue(reg_request);
    }
}

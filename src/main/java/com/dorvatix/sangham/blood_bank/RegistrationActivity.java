/*
 * Runs the profile form: it loads the user's saved profile, fills the fields and lets the user
 * edit and resubmit it. The state, district and taluk spinners form a chain. Each selection calls
 * api_request for the next level, and each reply preselects the matching saved* value from
 * myProfile, so one loaded profile walks the whole chain. Mandalam, shakha and responsibility are
 * picked through LocationSearchDialog using the chosen taluk. submitForm validates the form and
 * falls back to saved values, and reg posts everything. delete_prof_custom is triggered by the two
 * delete listener classes, which read this activity's public fields.
 */
package com.dorvatix.sangham.blood_bank;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dorvatix.sangham.MainActivity;
import com.dorvatix.sangham.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import app.data.RequestManager;

import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * saved* hold the profile as the server returned it; they are used to preselect spinners and
     * as fallbacks in submitForm. selected* hold the current choice and are what reg sends. gender
     * starts as Male, so the gender check passes even if no box is clicked.
     */
    public String locationsUrl, myProfileUrl, hideProfileUrl,
            selectedState, selectedDistrict, selectedTaluk,
            savedState, savedDistrict, savedTaluk, savedBloodGroup,
            gender = "Male";
    /**
     * Set to this in onCreate; the listeners here and the separate listener classes read it.
     */
    public Context context;
    public RequestManager helper;
    public CardView progressCard;
    public TextView progressMessage, isPublicHint,
            changeMobileText, changeEmailText, mandalamText, shakhaText, responsibilityText,
            bloodBankVisibilityText, profileStatusText;
    public ScrollView scrollView;
    public LinearLayout bloodBankLayout;
    public SearchableSpinner stateSpinner, districtSpinner, talukSpinner, bloodGroupSpinner;
    public Button registerButton;
    public EditText nameField, dobField, mobileField, emailField, whatsappField, aboutField;
    public CheckBox maleCheckBox, femaleCheckBox, transgenderCheckBox;
    public ImageView profileImage, deleteShakhaIcon, deleteBloodBankIcon;
    /**
     * 1 for public and 0 for private. It follows the switch, is sent as is_public and is saved to
     * preferences after a successful submit.
     */
    public int isPublic = 1;
    public SwitchCompat isPublicSwitch;
    /**
     * Read and flipped only by BottomPanelToggleListener.
     */
    public boolean isBottomPanelVisible = true;
    public ProgressBar dpProgressBar;
    /**
     * Replaced by each successful api_request reply, so it holds the list of whichever level
     * loaded last.
     */
    public ArrayAdapter adapter;


    /**
     * Posts delete_item as the action to the hide and delete endpoint, then updates local state by
     * matching the server's message text, ignoring case. A shakha reply clears shakha_reg_status
     * and the three shakha texts. A blood bank reply clears both registration flags and puts all
     * four spinners back at position 0. Any other message changes nothing on screen except hiding
     * the progress card. ShakhaDeleteListener passes delete_my_shakha and BloodBankDeleteListener
     * passes delete_blood_bank.
     */
    public void delete_prof_custom(final String delete_item) {
        progressCard.setVisibility(View.VISIBLE);
        progressMessage.setText("Please wait...");
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, hideProfileUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject object = new JSONObject(response);
                            if (object.getString("message").equalsIgnoreCase("Your shakha details are deleted.")) {
                                static_methods.savePref(context, "shakha_reg_status", "false");
                                getMandalamText(RegistrationActivity.this).setText("");
                                getShakhaText(RegistrationActivity.this).setText("");
                                getResponsibilityText(RegistrationActivity.this).setText("");
                            }

                            if (object.getString("message").equalsIgnoreCase("Your blood bank details are deleted.")) {
                                static_methods.savePref(context, "blood_bank_reg_status", "false");
                                static_methods.savePref(context, "shakha_reg_status", "false");
                                // Position 0 of each location spinner is the label that
                                // api_request puts first (State, District, Taluk). The spinner
                                // listeners and submitForm treat that label as no choice.
                                bloodGroupSpinner.setSelection(0);
                                stateSpinner.setSelection(0);
                                districtSpinner.setSelection(0);
                                talukSpinner.setSelection(0);
                            }

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        // This is reached only when parsing succeeded; the error listener below
                        // shows a snackbar but leaves the progress card visible.
                        progressCard.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                static_methods.showColoredSnackbar(context, bloodGroupSpinner, "Error: " + error.getMessage(), 0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", delete_item);
                params.put("auth", "DELETE_AUTH_PLACEHOLDER");
                // user_id falls back to "0" when no id is stored; the other requests use the same
                // fallback.
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                static_methods.doNothing(params.toString());
                return params;
            }

        };
        // The first attempt times out after 10000 ms. The one retry with multiplier 1.0 waits
        // 10000 + 10000 × 1.0 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        VolleyManager2.getInstance(RegistrationActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the user's profile and copies it into the form: name, date of birth, alternate
     * number, about text, public flag, blood group, gender and the three shakha texts. State,
     * district, taluk and blood group go into the saved* fields. When the location lists arrive,
     * api_request reads those fields to preselect entries, so preselection works only for replies
     * that arrive after this one.
     */
    public void myProfile() {
        progressCard.setVisibility(View.VISIBLE);
        progressMessage.setText("Loading, please wait...");

        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, myProfileUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject object = new JSONObject(response);
                            // Only this branch and the network error listener hide the progress
                            // card.
                            if (object.getString("success").equalsIgnoreCase("true")) {
                                progressCard.setVisibility(View.GONE);
                                // data holds a JSON array as a string and only its first element
                                // is read, so an empty array throws JSONException, which is caught
                                // below.
                                JSONArray _jsonA = new JSONArray(object.getString("data"));
                                JSONObject _json = new JSONObject(_jsonA.getString(0));
                                // Every key read here must be present. A missing one throws
                                // JSONException and stops the fill at that point, so later fields
                                // keep their current values.
                                int id = _json.getInt("id");
                                String imei = _json.getString("imei");
                                String name = _json.getString("name");
                                nameField.setText(name);
                                nameField.setSelection(nameField.getText().length());
                                savedBloodGroup = _json.getString("bgp");
                                String fd_dob = _json.getString("fd_dob");
                                String mob = _json.getString("mob");
                                String alt_no = _json.getString("alt_no");
                                String email = _json.getString("email");
                                savedState = _json.getString("state");
                                savedDistrict = _json.getString("dist");
                                savedTaluk = _json.getString("taluk");
                                String fd_mandal = _json.getString("fd_mandal");
                                String fd_shakha = _json.getString("fd_shakha");
                                String fd_responsibility = _json.getString("fd_responsibility");
                                String about = _json.getString("about");
                                String is_public = _json.getString("is_public");
                                int is_active = _json.getInt("is_active");
                                int is_deleted = _json.getInt("is_deleted");
                                String dttm = _json.getString("dttm");
                                gender = _json.getString("gender");
                                String isAgreed = _json.getString("is_agreed");


                                // JSONObject.getString returns the text "null" for a JSON null;
                                // these checks keep such values out of the views.
                                if (!fd_mandal.equalsIgnoreCase("null")) {
                                    getMandalamText(RegistrationActivity.this).setText(fd_mandal);
                                }
                                if (!fd_shakha.equalsIgnoreCase("null")) {
                                    getShakhaText(RegistrationActivity.this).setText(fd_shakha);
                                }
                                if (!fd_responsibility.equalsIgnoreCase("null")) {
                                    getResponsibilityText(RegistrationActivity.this).setText(fd_responsibility);
                                }

                                // dob and alt_no have no such check, so a JSON null shows as the
                                // text null.
                                dobField.setText(fd_dob);
                                // alt_no goes into mobileField, while whatsappField keeps the
                                // stored phone number; submitForm sends them back as alt_no and
                                // mob.
                                mobileField.setText(alt_no);

                                if (!about.equalsIgnoreCase("null")) {
                                    aboutField.setText(about);
                                }


                                // Only the exact string "1" means public. setChecked fires the
                                // switch listener only when the state changes, and that listener
                                // sets the same isPublic and status text.
                                if (is_public.equals("1")) {
                                    isPublicSwitch.setChecked(true);
                                    isPublic = 1;
                                    profileStatusText.setText("Profile status : Public");
                                } else {
                                    isPublicSwitch.setChecked(false);
                                    isPublic = 0;
                                    profileStatusText.setText("Profile status : Private");
                                }

                                // The position comes from a fresh adapter over R.array.bloods, so
                                // it matches the spinner only if the spinner lists the same array;
                                // getPosition gives -1 for a group that is not in the array.
                                if (!savedBloodGroup.equalsIgnoreCase("")) {
                                    String[] blood_bank_blood_groups = getResources().getStringArray(R.array.bloods);
                                    ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_spinner_dropdown_item, blood_bank_blood_groups);
                                    int spinnerPosition = spinner_adapter.getPosition(savedBloodGroup);
                                    bloodGroupSpinner.setSelection(spinnerPosition);
                                }

                                // Any value other than Male or Female, ignoring case, checks the
                                // third box, while gender keeps the server's exact text for the
                                // next submit.
                                if (gender.equalsIgnoreCase("Male")) {
                                    maleCheckBox.setChecked(true);
                                    femaleCheckBox.setChecked(false);
                                    transgenderCheckBox.setChecked(false);
                                } else if (gender.equalsIgnoreCase("Female")) {
                                    maleCheckBox.setChecked(false);
                                    femaleCheckBox.setChecked(true);
                                    transgenderCheckBox.setChecked(false);
                                } else {
                                    transgenderCheckBox.setChecked(true);
                                    maleCheckBox.setChecked(false);
                                    femaleCheckBox.setChecked(false);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCard.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                return params;
            }
        };
        VolleyManager2.getInstance(RegistrationActivity.this).addToRequestQueue(stringRequest);
    }


    // override the base context
    @Override
    public void attachBaseContext(Context base) {
        // Reads the language from base because the activity's own Context methods delegate to a
        // base that is not attached yet. The resources then follow the locale of the wrapped
        // context, which defaults to en.
        SharedPreferences prefs = base.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        String language = prefs.getString("language", "en");
        super.attachBaseContext(static_methods.createLocaleContext(base, language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // get the selected language
        String language = static_methods.getPref(this, "language", "en").toLowerCase();
        // The return value is not used here; the resource locale comes from the context wrapped in
        // attachBaseContext.
        static_methods.createLocaleContext(this, language);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setTitle(R.string.my_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

        // Must be set before the listeners and requests below run, since they all read it.
        context = this;
        helper = RequestManager.getInstance(this);
        progressCard = findViewById(R.id.cv_progressBar);
        stateSpinner = findViewById(R.id.states);
        districtSpinner = findViewById(R.id.districts);
        talukSpinner = findViewById(R.id.taluks);
        progressMessage = findViewById(R.id.pb_msg);
        changeMobileText = findViewById(R.id.tv_change_def_mob);
        changeEmailText = findViewById(R.id.tv_change_def_email);
        bloodGroupSpinner = findViewById(R.id.blood);
        registerButton = findViewById(R.id.btn_reg);
        bloodGroupSpinner.setTitle("");
        stateSpinner.setTitle("");
        districtSpinner.setTitle("");
        talukSpinner.setTitle("");

        nameField = findViewById(R.id.name);
        nameField.requestFocus();
        // The Google account name is used as a first guess. It is set again without a check
        // further down, and myProfile's reply can replace it.
        if (!static_methods.getPref(this, "google_user_name", "").isEmpty()) {
            nameField.setText(
                    static_methods.getPref(this, "google_user_name", "")
            );
            nameField.setSelection(nameField.getText().length());
        }

        dobField = findViewById(R.id.et_dob);

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is handed dobField. submitForm also opens it through performClick
                // when the date is shorter than 5 characters.
                new static_methods.DatePickerFragment(dobField).show(getSupportFragmentManager(), "datePicker");
            }
        });

        mobileField = findViewById(R.id.Mobile);
        emailField = findViewById(R.id.email);
        // A stored e-mail locks the field. reg sends the stored preference rather than the field's
        // text.
        if (!static_methods.getPref(this, "e_mail", "").isEmpty()) {
            emailField.setText(
                    static_methods.getPref(this, "e_mail", "")
            );
            emailField.setEnabled(false);
        }
        whatsappField = findViewById(R.id.et_wapp_no);
        // Shows the verified phone_number preference. submitForm sends this field's text as mob,
        // and reg also sends the preference itself as phone_number.
        whatsappField.setText(
                static_methods.getPref(context, "phone_number", "")
        );
        aboutField = findViewById(R.id.et_about);
        maleCheckBox = findViewById(R.id.male);
        femaleCheckBox = findViewById(R.id.female);
        transgenderCheckBox = findViewById(R.id.tg);
        isPublicSwitch = findViewById(R.id.sw_is_public);
        profileStatusText = findViewById(R.id.tv_is_public);

        isPublicHint = findViewById(R.id.tv_is_public_hint);
        isPublicHint.setMovementMethod(LinkMovementMethod.getInstance());
        bloodBankVisibilityText = findViewById(R.id.bb_visibility);
        scrollView = findViewById(R.id.src_donate);
        bloodBankLayout = findViewById(R.id.ll_bb);


        // The endpoints are built on the base URL from static_methods.getApiUrl; reg builds its
        // registration URL the same way.
        locationsUrl = static_methods.getApiUrl(context) + "api_bloodbank/locations.php";
        myProfileUrl = static_methods.getApiUrl(context) + "api_bloodbank/my_profile.php";
        hideProfileUrl = static_methods.getApiUrl(context) + "api_bloodbank/hide_del_profile.php";


        profileImage = findViewById(R.id.imageViewDp);
        profileImage.setOnClickListener(new ProfileImageClickListener(this));

        dpProgressBar = findViewById(R.id.dpProgressBar);

        // A real state loads its districts. The District reply then selects savedDistrict, whose
        // listener loads taluks. The label check also stops a request when a new adapter leaves
        // position 0 selected.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedState = stateSpinner.getSelectedItem().toString();
                if (!selectedState.equals("State")) {
                    api_request("District", selectedState, locationsUrl);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedDistrict = districtSpinner.getSelectedItem().toString();
                if (!selectedDistrict.equals("District")) {
                    api_request("Taluk", selectedDistrict, locationsUrl);

                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Choosing the Taluk label clears the three shakha texts. A real taluk only records
        // selectedTaluk, which the LocationSearchDialog instances below receive.
        talukSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedTaluk = talukSpinner.getSelectedItem().toString();
                if (selectedTaluk.equals("Taluk")) {
                    getMandalamText(RegistrationActivity.this).setText("");
                    getShakhaText(RegistrationActivity.this).setText("");
                    getResponsibilityText(RegistrationActivity.this).setText("");
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        changeMobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() removes this screen, so unsubmitted edits are dropped when the user
                // changes the mobile number or e-mail.
                startActivity(new Intent(
                        RegistrationActivity.this,
                        PhoneAuthActivity.class
                ));
                finish();
            }
        });

        changeEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(
                        RegistrationActivity.this,
                        GoogleSignInActivity.class
                ));
                finish();
            }
        });

        // The three boxes act as a radio group. Clicking one sets gender, unchecks the other two
        // and makes itself unclickable, so after the first click the user cannot clear it
        // directly.
        maleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "Male";
                if (maleCheckBox.isChecked()) {
                    maleCheckBox.setClickable(false);
                    femaleCheckBox.setClickable(true);
                    transgenderCheckBox.setClickable(true);
                    femaleCheckBox.setChecked(false);
                    transgenderCheckBox.setChecked(false);
                }
            }
        });
        femaleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "Female";
                if (femaleCheckBox.isChecked()) {
                    femaleCheckBox.setClickable(false);
                    maleCheckBox.setClickable(true);
                    transgenderCheckBox.setClickable(true);
                    maleCheckBox.setChecked(false);
                    transgenderCheckBox.setChecked(false);
                }
            }
        });
        transgenderCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "Transgender";
                if (transgenderCheckBox.isChecked()) {
                    transgenderCheckBox.setClickable(false);
                    maleCheckBox.setClickable(true);
                    femaleCheckBox.setClickable(true);
                    maleCheckBox.setChecked(false);
                    femaleCheckBox.setChecked(false);
                }
            }
        });

        // Keeps isPublic and the status text in step with the switch. Turning it off also scrolls
        // the form to the end, and posting makes that scroll wait for layout.
        isPublicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isPublic = 1;
                    profileStatusText.setText("Profile status : Public");
                } else {
                    isPublic = 0;

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                    profileStatusText.setText("Profile status : Private");

                }
            }
        });

        registerButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        submitForm(v);
                    }
                }
        );



        bloodBankVisibilityText.setOnClickListener(new BottomPanelToggleListener(this));

        Glide.with(context)
                // load url
                // of image
                .load(
                        static_methods.getPref(context, "google_user_photo_irl", "")
                )
                .placeholder(R.drawable.ic_user)
                // show a placeholder
                // while loading image
                .error(R.drawable.ic_user)
                // show error drawable
                // if the image is not
                // a valid url
                .circleCrop()
                .into(profileImage);

        // This second fill runs without checks, so it writes an empty string when no Google name
        // or e-mail is stored. myProfile's reply, queued next, can still replace the name.
        nameField.setText(
                static_methods.getPref(context, "google_user_name", "")
        );
        nameField.setSelection(nameField.getText().length());
        emailField.setText(
                static_methods.getPref(context, "e_mail", "")
        );

        // Both requests are asynchronous. The State reply preselects savedState only if the
        // profile reply has already set it; otherwise position 0 stays selected.
        myProfile();
        api_request("State", "", locationsUrl);


        // Back only finishes the activity. onSupportNavigateUp sends the toolbar arrow through
        // this same callback.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

        mandalamText = findViewById(R.id.textviewMandalam);
        mandalamText.setOnClickListener(view -> {

            // The mandalam picker needs a real taluk. The dialog gets selectedTaluk and the
            // current mandalam, and its result is written back: a picked item's name, else typed
            // text, else a fixed notice.
            if (talukSpinner != null && talukSpinner.getSelectedItem() != null && !talukSpinner.getSelectedItem().toString().equals("Taluk")) {
                LocationSearchDialog dialog = new LocationSearchDialog(context, (selectedItem, userInput) -> {
                    if (selectedItem != null) {
                        mandalamText.setText(selectedItem.getName());
                    } else if (userInput != null && !userInput.isEmpty()) {
                        mandalamText.setText(userInput);
                    } else {
                        mandalamText.setText("Nothing selected/entered.");
                    }
                }, selectedTaluk, mandalamText.getText().toString(), "fd_mandal", mandalamText);
                dialog.showDialog();

            } else {
                Toast.makeText(context, "Please select your Taluk", Toast.LENGTH_SHORT).show();
            }

        });


        shakhaText = findViewById(R.id.textviewShakha);
        shakhaText.setOnClickListener(view -> {

            if (talukSpinner != null && talukSpinner.getSelectedItem() != null && !talukSpinner.getSelectedItem().toString().equals("Taluk")) {
                // Shakha also needs a mandalam that is not empty and not the text null. The
                // mandalam text, not the shakha text, is passed as the dialog's fourth argument.
                if (!mandalamText.getText().toString().isEmpty() && !mandalamText.getText().toString().equalsIgnoreCase("null")) {
                    LocationSearchDialog dialog = new LocationSearchDialog(context, (selectedItem, userInput) -> {
                        if (selectedItem != null) {
                            shakhaText.setText(selectedItem.getName());
                        } else if (userInput != null && !userInput.isEmpty()) {
                            shakhaText.setText(userInput);
                        } else {
                            shakhaText.setText("Nothing selected/entered.");
                        }
                    }, selectedTaluk, mandalamText.getText().toString(), "fd_shakha", shakhaText);
                    dialog.showDialog();

                } else {
                    Toast.makeText(context, "Please select your " + getResources().getString(R.string.mandal), Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(context, "Please select your Taluk", Toast.LENGTH_SHORT).show();
            }

        });

        responsibilityText = findViewById(R.id.textviewResp);
        responsibilityText.setOnClickListener(view -> {

            // Responsibility has no taluk or mandalam check, so selectedTaluk is still null here
            // until a taluk selection or submitForm sets it.
            LocationSearchDialog dialog = new LocationSearchDialog(context, (selectedItem, userInput) -> {
                if (selectedItem != null) {
                    responsibilityText.setText(selectedItem.getName());
                } else if (userInput != null && !userInput.isEmpty()) {
                    responsibilityText.setText(userInput);
                } else {
                    responsibilityText.setText("Nothing selected/entered.");
                }
            }, selectedTaluk, mandalamText.getText().toString(), "fd_responsibility", responsibilityText);
            dialog.showDialog();

        });

        deleteShakhaIcon = findViewById(R.id.ivDelShakha);
        // Both delete icons ask for confirmation in their listeners before calling
        // delete_prof_custom with their own action.
        deleteShakhaIcon.setOnClickListener(new ShakhaDeleteListener(this));

        deleteBloodBankIcon = findViewById(R.id.ivDelBloodBank);
        deleteBloodBankIcon.setOnClickListener(new BloodBankDeleteListener(this));
    }

    /**
     * These static accessors return whatever the fields hold, which is null until the end of
     * onCreate; this activity's callbacks use them to reach the shakha texts.
     */
    public static TextView getMandalamText(RegistrationActivity registrationActivity) {
        return registrationActivity.mandalamText;
    }

    public static TextView getShakhaText(RegistrationActivity registrationActivity) {
        return registrationActivity.shakhaText;
    }

    public static TextView getResponsibilityText(RegistrationActivity registrationActivity) {
        return registrationActivity.responsibilityText;
    }

    /**
     * Runs the same validation and submit as the register button.
     */
    public static void onRegisterClick(RegistrationActivity registrationActivity, View v) {
        registrationActivity.submitForm(v);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        View actionView = menu.findItem(R.id.badge).getActionView();
        // Hides menu entries that do not belong on this screen. Delete profile is hidden while
        // is_registered is No, which is also the default when the preference is unset.
        menu.findItem(R.id.my_profile).setVisible(false);

        menu.findItem(R.id.requested_to_me).setVisible(false);
        menu.findItem(R.id.requested_by_me).setVisible(false);
        if (static_methods.getPref(context, "is_registered", "No").equalsIgnoreCase("No")) {
            menu.findItem(R.id.delProf).setVisible(false);

        }

        MenuItem item_mail = menu.findItem(R.id.badge);
        item_mail.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // super is called but its result is ignored. Only delete profile and privacy policy are
        // handled here, and every other item returns false.
        switch (item.getItemId()) {

            case R.id.delProf:

                static_methods.confirmDeleteProfile(RegistrationActivity.this, context, progressCard, helper);

                return true;

            case R.id.privacy_policy:
                static_methods.openUrl(context, static_methods.getApiUrl(context) + "privacy/");
                return true;

            default:
                return false;
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through the back dispatcher, so it runs the callback
        // registered in onCreate and finishes.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Loads one level of the location list, with getwhat naming the level and search_val naming
     * the parent (empty for State). The list always starts with getwhat itself, which serves as
     * the no-choice label at position 0, followed by one entry per returned row. For example,
     * District with two rows a and b gives [District, a, b]. The adapter goes to the spinner for
     * that level, and the matching saved* value is selected when it is set.
     */
    public void api_request(final String getwhat, final String search_val,
                             String request_url) {
        progressCard.setVisibility(View.VISIBLE);
        progressMessage.setText("Searching for " + getwhat + ", Please wait...");
        final ArrayList<String> list = new ArrayList<>();
        list.add(getwhat);
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        progressCard.setVisibility(View.GONE);
                        new ArrayList<String>();
                        try {
                            JSONObject object = new JSONObject(response1);
                            // On success=false the progress card is already hidden and the spinner
                            // keeps its old adapter.
                            if (object.getString("success").equalsIgnoreCase("true")) {

                                JSONArray data_json = new JSONArray(object.getString("data"));
                                for (int i = 0; i < data_json.length(); i++) {
                                    JSONObject jo = new JSONObject(data_json.getString(i));
                                    if (getwhat.equals("State")) {
                                        String value = jo.getString("states");
                                        list.add(value);
                                    }
                                    if (getwhat.equals("District")) {
                                        String value = jo.getString("districts");
                                        list.add(value);
                                    }
                                    if (getwhat.equals("Taluk")) {
                                        String value = jo.getString("taluks");
                                        list.add(value);
                                    }

                                    // The Mandal level adds nothing to list; it shows each row's
                                    // fd_mandal as a toast, and no spinner gets the adapter.
                                    if (getwhat.equals("Mandal")) {
                                        static_methods.doNothing(response1);
                                        String value = jo.getString("fd_mandal");
                                        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
                                    }
                                }


                                adapter = new ArrayAdapter<String>(RegistrationActivity.this,
                                        android.R.layout.simple_selectable_list_item, list);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                if (getwhat.equals("State")) {
                                    stateSpinner.setAdapter(adapter);

                                    if (savedState != null) {
                                        // getPosition returns -1 when the saved name is not in the
                                        // new list; the same holds for district and taluk.
                                        int spinnerPosition = adapter.getPosition(savedState);
                                        stateSpinner.setSelection(spinnerPosition);
                                    }

                                }
                                if (getwhat.equals("District")) {
                                    districtSpinner.setAdapter(adapter);

                                    if (savedDistrict != null) {
                                        int spinnerPosition = adapter.getPosition(savedDistrict);
                                        districtSpinner.setSelection(spinnerPosition);
                                    }
                                }
                                if (getwhat.equals("Taluk")) {
                                    talukSpinner.setAdapter(adapter);

                                    if (savedTaluk != null) {
                                        int spinnerPosition = adapter.getPosition(savedTaluk);
                                        talukSpinner.setSelection(spinnerPosition);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCard.setVisibility(View.GONE);

                // On failure the parent spinner goes back to its label and the child spinner loses
                // its adapter. notifyDataSetChanged acts on the last adapter built, so it needs an
                // earlier successful load.
                if (getwhat.equals("District")) {
                    stateSpinner.setSelection(0);
                    districtSpinner.setAdapter(null);
                    adapter.notifyDataSetChanged();
                } else if (getwhat.equals("Taluk")) {
                    districtSpinner.setSelection(0);
                    talukSpinner.setAdapter(null);
                    adapter.notifyDataSetChanged();
                }

                static_methods.showColoredSnackbar(context, bloodGroupSpinner, "Error: " + error.getMessage(), 0);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("getwhat", getwhat);
                params.put("search_val", search_val);
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                return params;
            }

        };
        // Uses the same 10000 ms timeout and single retry as delete_prof_custom.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        VolleyManager2.getInstance(RegistrationActivity.this).addToRequestQueue(stringRequest);
    }


    /**
     * Hides the keyboard, resolves the location and blood group, checks the fields in order and,
     * if all pass, calls reg. Each location value comes from its spinner. If the spinner is
     * missing, empty or on its label, the saved profile value is used instead, and with no saved
     * value it is an empty string.
     */
    public final void submitForm(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }

        String name = nameField.getText().toString();
        String dob = dobField.getText().toString().trim();
        String mobile = whatsappField.getText().toString();
        String alt_mob = mobileField.getText().toString();
        String about = aboutField.getText().toString();
        String mandalam = mandalamText.getText().toString();
        String shakha = shakhaText.getText().toString();
        String responsibility = responsibilityText.getText().toString();
        String blood = "";
        // For example, a taluk spinner on the Taluk label with savedTaluk "T1" sends T1, and with
        // savedTaluk null or "" it sends "". State and district follow the same rule.
        if (stateSpinner != null && stateSpinner.getSelectedItem() != null) {
            if (!stateSpinner.getSelectedItem().toString().equals("State")) {
                selectedState = stateSpinner.getSelectedItem().toString();
            } else {
                if (savedState != null && !savedState.equals("")) {
                    selectedState = savedState;
                } else {
                    selectedState = "";
                }
            }

        } else {
            if (savedState != null && !savedState.equals("")) {
                selectedState = savedState;
            } else {
                selectedState = "";
            }

        }
        if (districtSpinner != null && districtSpinner.getSelectedItem() != null) {
            if (!districtSpinner.getSelectedItem().toString().equals("District")) {
                selectedDistrict = districtSpinner.getSelectedItem().toString();
            } else {
                if (savedDistrict != null && !savedDistrict.equals("")) {
                    selectedDistrict = savedDistrict;
                } else {
                    selectedDistrict = "";
                }
            }
        } else {
            if (savedDistrict != null && !savedDistrict.equals("")) {
                selectedDistrict = savedDistrict;
            } else {
                selectedDistrict = "";
            }
        }
        if (talukSpinner != null && talukSpinner.getSelectedItem() != null) {
            if (!talukSpinner.getSelectedItem().toString().equals("Taluk")) {
                selectedTaluk = talukSpinner.getSelectedItem().toString();
            } else {
                if (savedTaluk != null && !savedTaluk.equals("")) {
                    selectedTaluk = savedTaluk;
                } else {
                    selectedTaluk = "";
                }
            }
        } else {
            if (savedTaluk != null && !savedTaluk.equals("")) {
                selectedTaluk = savedTaluk;
            } else {
                selectedTaluk = "";
            }
        }

        // The blood group falls back only to savedBloodGroup. With neither a selection nor a saved
        // value, blood stays "", which makes the location optional below.
        if (bloodGroupSpinner != null && bloodGroupSpinner.getSelectedItem() != null) {
            if (!bloodGroupSpinner.getSelectedItem().toString().equals("Select Blood Group")) {
                blood = bloodGroupSpinner.getSelectedItem().toString();
            } else {
                if (savedBloodGroup != null && !savedBloodGroup.equals("")) {
                    blood = savedBloodGroup;
                }
            }
        } else {
            if (savedBloodGroup != null && !savedBloodGroup.equals("")) {
                blood = savedBloodGroup;
            }
        }


        // Checks stop at the first failure. The name needs at least 3 characters, untrimmed; the
        // date needs at least 5 characters after trimming; the WhatsApp number needs at least 10
        // characters; and gender needs at least 4.
        if (name.length() < 3) {
            nameField.setError("Please enter your full name");
            nameField.requestFocus();
            return;
        }
        if (dob.length() < 5) {
            dobField.setError("Please select your date of birth.");
            Toast.makeText(RegistrationActivity.this, "Please select your date of birth.", Toast.LENGTH_SHORT).show();
            // performClick runs the click listener from onCreate, which opens the date picker
            // again.
            dobField.performClick();

            return;
        }

        if (mobile.length() < 10) {
            whatsappField.setError("Please enter a valid mobile number");
            whatsappField.requestFocus();
            return;
        }


        if (gender.length() < 4) {
            Toast.makeText(RegistrationActivity.this, "Please select your Gender", Toast.LENGTH_SHORT).show();
            return;
        }


        // location is only required once a blood group is chosen
        if (!blood.equals("null") && !blood.isEmpty()) {
            // A blood group of "null" counts as none. The state message appends the blood group
            // text to the prompt.
            if (selectedState.isEmpty() || selectedState.equals("null")) {
                Toast.makeText(RegistrationActivity.this, "Please select your state." + blood, Toast.LENGTH_SHORT).show();
                return;
            }

            if (selectedDistrict.isEmpty() || selectedDistrict.equals("null")) {
                Toast.makeText(RegistrationActivity.this, "Please select your district", Toast.LENGTH_SHORT).show();
                return;
            }

            if (selectedTaluk.isEmpty() || selectedTaluk.equals("null")) {
                Toast.makeText(RegistrationActivity.this, "Please select your taluk", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // phone_number falls back to phone_not_verified when the preference is absent.
        reg(
                static_methods.getPref(context, "phone_number", "phone_not_verified"),
                name,
                dob,
                mobile,
                alt_mob,
                selectedState,
                selectedDistrict,
                selectedTaluk,
                about,
                blood,
                gender,
                mandalam,
                shakha,
                responsibility
        );
    }

    /**
     * Posts the whole form to registration.php. On success=true it stores is_registered Yes, the
     * current isPublic, dp_path and both registration flags returned by the server. Only when
     * shakha_reg_status is "true" does it also store the taluk, mandalam and shakha that were
     * sent. It then opens MainActivity and finishes; otherwise it shows the server's message and
     * stays on this screen.
     */
    public void reg(final String phone_number, final String name, final String dob, final String mobile, final String alt_mob,
                    final String state, final String district, final String taluk, final String about, final String blood,
                    final String gender, final String mandalam,
                    final String shakha,
                    final String responsibility) {
        progressCard.setVisibility(View.VISIBLE);
        progressMessage.setText("Submitting, please wait....");
        // Unlike the other requests, no retry policy is set here, so the request keeps its default
        // one.
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, static_methods.getApiUrl(context) + "registration.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressCard.setVisibility(View.GONE);
                        static_methods.doNothing(response);
                        try {

                            JSONObject object = new JSONObject(response);
                            if (object.getString("success").equalsIgnoreCase("true")) {
                                progressCard.setVisibility(View.GONE);
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                static_methods.savePref(context, "is_registered", "Yes");
                                static_methods.savePref(context, "is_public", String.valueOf(isPublic));
                                // A missing key from here on throws after is_registered is already
                                // saved, so preferences can be left half updated before the Server
                                // error toast.
                                static_methods.savePref(context, "dp_path", object.getString("dp_path"));
                                static_methods.savePref(context, "blood_bank_reg_status", object.getString("blood_bank_reg_status"));
                                static_methods.savePref(context, "shakha_reg_status", object.getString("shakha_reg_status"));
                                if (object.getString("shakha_reg_status").equals("true")) {
                                    static_methods.savePref(context, "fd_taluk", taluk);
                                    static_methods.savePref(context, "fd_mandal", mandalam);
                                    static_methods.savePref(context, "fd_shakha", shakha);
                                }

                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressCard.setVisibility(View.GONE);
                            Toast.makeText(context, "Server error, try again later", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCard.setVisibility(View.GONE);
                Toast.makeText(context, "Check internet connection & try again later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //Adding parameters to request
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                // getParams runs when Volley builds the body, so isPublic is read then rather than
                // when reg was called.
                params.put("is_public", String.valueOf(isPublic));
                params.put("language", static_methods.getPref(context, "language", "ML"));
                params.put("phone_number", phone_number);
                params.put("name", name.trim());
                params.put("fd_dob", dob.trim());
                params.put("mob", mobile.trim());
                // The e-mail comes from the preference, not from emailField.
                params.put("email", static_methods.getPref(RegistrationActivity.this, "e_mail", "").trim());
                params.put("dist", district);
                params.put("state", state);
                params.put("taluk", taluk);
                params.put("alt_no", alt_mob.trim());
                params.put("about", about.trim());
                params.put("bgp", blood);
                params.put("sex", gender);
                // isAgreed is always sent as 1, and auth is a fixed value.
                params.put("isAgreed", "1");
                params.put("auth", "REGISTRATION_AUTH_PLACEHOLDER");
                params.put("CurrentVersionCode", static_methods.getVersionCode(context));
                params.put("user_img", static_methods.getPref(context, "google_user_photo_irl", ""));
                params.put("fd_mandal", mandalam);
                params.put("fd_shakha", shakha);
                params.put("fd_responsibility", responsibility);
                static_methods.doNothing(params.toString());
                return params;
            }

        };
        VolleyManager2.getInstance(RegistrationActivity.this).addToRequestQueue(stringRequest);


    }


}

/*
 * Runs the app's home screen: it applies the stored language before the screen's resources load,
 * starts the app open ad flow and a notification permission request, and wires each module card to
 * the screen it opens. After the listeners are set, check_update posts device and version details
 * to the server, stores the returned settings as preferences, can hide the rachanakal card and may
 * show a server-defined popup through showAlertDialog and showInfoDialog. The static lang_changer
 * posts a language choice; on success it saves the language, empties the cached content tables and
 * recreates the calling activity. Many steps read the context field, so onCreate sets it before
 * calling them.
 */
package com.dorvatix.sangham;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorvatix.sangham.blood_bank.SearchActivity;
import com.dorvatix.sangham.blood_bank.static_methods;
import com.dorvatix.sangham.rachanakal.RachanakalActivity;

import androidx.activity.OnBackPressedCallback;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import app.data.DatabaseHelper;
import app.data.VolleyManager2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MainActivity extends AppCompatActivity {

    public DatabaseHelper dbHelper;
    public CardView rachanakalCard, enteShakhaCard, bloodBankCard, moreCard, kadhakalCard, geethaCard, amrithavachanamCard, subhashithamCard, ssCard;
    public TextView headingText, subHeadingText, subhashithamText, amrithavachanamText, geetText, sthothramText, pbText, rachanakalText, kadhaText, bloodBankText;
    public String currentDate, savedDate;
    /**
     * Set to this activity in onCreate. check_update, its request parameters, the permission check
     * and the card listeners all read it, so it is null until that assignment runs.
     */
    public Context context;
    /**
     * One Intent for ActivitySecond is shared by five cards. Each click overwrites its "module"
     * extra before launching, so a launch carries only the value for the card just tapped, e.g.
     * "kadha" after the kadhakal card even if "subha" was set earlier.
     */
    public Intent moduleIntent;
    /**
     * Holds the dialog most recently shown by showInfoDialog. The dialog's button listeners read
     * this field when clicked rather than capturing the dialog they belong to.
     */
    public Dialog alertDialog;
    /**
     * Static and rebuilt on every onCreate. The ad loading in MyApplication builds its own request
     * and does not read this one.
     */
    public static AdRequest adRequest;
    /**
     * Filled in onCreate from the "language" preference with "ML" as its default, unlike the "en"
     * default used by attachBaseContext and at the start of onCreate.
     */
    public String language;

    /**
     * Forwards its seven arguments to showInfoDialog in the same order, pairing them by position,
     * not by name: the first becomes the title, the second the severity test, the third the
     * message, and so on.
     */
    public static void showAlertDialog(MainActivity mainActivity, String physicianInfo, String physicianDetail, String physicianHospital, String physicianAcknowledge, String physicianHospUrl, String physicianAcknowledge1, String physicianSearch) {
        mainActivity.showInfoDialog(physicianInfo, physicianDetail, physicianHospital, physicianAcknowledge, physicianHospUrl, physicianAcknowledge1, physicianSearch);
    }

    /**
     * Waits six seconds after the call, then asks MyApplication to show its app open ad. If no ad
     * has loaded by then, the shared manager just runs the empty callback. The one-second ticks do
     * nothing.
     */
    public final void startAdTimer() {

        // shows the app open ad, if one is loaded, after 6 seconds
        new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                ((MyApplication) getApplication()).showAdIfAvailable(MainActivity.this, new MyApplication.AdFlowCallback() {

                    @Override
                    public void onAdFlowFinished() {

                    }
                });
            }
        }.start();

    }

    /**
     * Acts only on Android 13 (API 33) and later, where posting notifications needs a runtime
     * permission. When the permission is granted and no rationale is due, it requests it again
     * with code 7323. When it is granted and a rationale is due, it does nothing. When it is not
     * granted, it hands over to showNotificationPermissionDialog.
     */
    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    //Asking for the permission
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.POST_NOTIFICATIONS}, 7323);
                }
            } else {
                showNotificationPermissionDialog();
            }
        }
    }

    /**
     * Shows an explanation first when the system reports that a rationale is due, and otherwise
     * requests the permission at once. Both paths use request code 7323, the same code as
     * requestNotificationPermission.
     */
    public final void showNotificationPermissionDialog() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {

            LayoutInflater factory = LayoutInflater.from(context);
            final View myView = factory.inflate(R.layout.my_custom_dialog, null);
            final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();
            alertDialogBuilder.setView(myView);
            // Non-cancelable, so the dialog closes only through the okay or cancel button.
            alertDialogBuilder.setCancelable(false);
            TextView textView = myView.findViewById(R.id.tvAlertMessage);
            TextView textViewHead = myView.findViewById(R.id.tvAlertHead);
            Button btnOkay = myView.findViewById(R.id.btn_okay);
            Button btnCancel = myView.findViewById(R.id.btn_cancel);

            btnOkay.setText(getResources().getString(R.string.okay));
            textViewHead.setText(getResources().getString(R.string.permission_required_noti));
            textView.setText(getResources().getString(R.string.permission_required_post_noti));
            // Looks up the same btn_okay view as btnOkay. Okay both requests the permission and
            // dismisses the dialog, while cancel only dismisses it.
            myView.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            Manifest.permission.POST_NOTIFICATIONS}, 7323);
                    alertDialogBuilder.dismiss();

                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogBuilder.dismiss();
                }
            });

            alertDialogBuilder.show();

        } else {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.POST_NOTIFICATIONS}, 7323);
        }
    }

    /**
     * Builds and shows a non-cancelable popup from the server fields passed by check_update. By
     * position, physicianInfo is the title, infoType the severity and dynamicTitle the message
     * text. dynamicMsg is the popup action, dynamicLink the popup link, storeRepWeb the main
     * button text and pbContact the alternative button text.
     */
    public final void showInfoDialog(String physicianInfo, String infoType, String dynamicTitle, String dynamicMsg, String dynamicLink, String storeRepWeb, String pbContact) {
        // Initialize the AlertDialog Builder with context

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // Inflate the custom layout for info dialog
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog_layout, null);
        // Find views in the inflated layout
        TextView titleTextView = dialogView.findViewById(R.id.title);
        TextView messageTextView = dialogView.findViewById(R.id.msg);
        Button positiveButton = dialogView.findViewById(R.id.pBtn);
        Button negativeButton = dialogView.findViewById(R.id.nBtn);


        // Set the custom layout view for the dialog
        builder.setView(dialogView);
        builder.setCancelable(false);
        // Set the message and button text using variables
        titleTextView.setText(physicianInfo);
        messageTextView.setText(dynamicTitle);
        positiveButton.setText(storeRepWeb);
// Set click listener for positive button
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An action of "Info", in any letter case, only closes the popup. Any other action
                // value opens dynamicLink with ACTION_VIEW and then closes it.
                if (dynamicMsg.equalsIgnoreCase("Info")) {
                    // Dismiss the dialog
                    alertDialog.dismiss();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dynamicLink));
                    startActivity(intent);
                    // Dismiss the dialog
                    alertDialog.dismiss();
                }

            }
        });


        // A severity of exactly "Important" removes the second button, leaving the main button as
        // the only way out. This test is case-sensitive, unlike the action test above.
        if (infoType.equals("Important")) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(pbContact);
            // Set click listener for negative button
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss the dialog
                    alertDialog.dismiss();
                }
            });
        }

        // Create and show the dialog
        alertDialog = builder.show();
    }

    /**
     * Runs before onCreate, so the activity's resources resolve in the saved language. It reads
     * "language" from the private "MyPrefsFile" preferences, defaulting to "en", and hands the
     * wrapped context from createLocaleContext to the superclass.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        SharedPreferences mPrefs = newBase.getSharedPreferences("MyPrefsFile", 0);
        String lang = mPrefs.getString("language", "en");

        super.attachBaseContext(static_methods.createLocaleContext(newBase, lang));
    }

    /**
     * Sends a POST (Volley method 1) to app_updater.php under the base URL. The reply is handled
     * later in the listener below, which stores settings, adjusts the rachanakal card and may open
     * the popup.
     */
    public void check_update() {

        // checking for app updates and fetching the remote settings
        String urlNightmode = static_methods.getBaseUrl(context) + "app_updater.php";

        // method 1 is POST
        StringRequest request = new StringRequest(1, urlNightmode, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each getString throws JSONException when its key is absent, which ends the
                    // handler at that point. Preferences saved above that point stay saved, and
                    // everything below is skipped.
                    String wapp_amb = jsonObject.getString("wap");

                    String ad_status = jsonObject.getString("adStatus");
                    String dl_mp3 = jsonObject.getString("download_mp3");
                    String wapp_menu = jsonObject.getString("wappMenu");
                    String join_miniapp = jsonObject.getString("joinTelegram");
                    String wapp_message = jsonObject.getString("wappMsg");
                    String copy_text = jsonObject.getString("copy_text");

                    String base_url = jsonObject.getString("base_url");
                    String dir_url = jsonObject.getString("dir_url");
                    String alert_dia_upgrade_title = jsonObject.getString("alert_dia_upgrade_title");
                    String alert_dia_upgrade_msg = jsonObject.getString("alert_dia_upgrade_msg");
                    String user_lang = jsonObject.getString("user_lang");
                    String bb_reg_status = jsonObject.getString("bb_reg_status");
                    // getString returns a JSON null as the text "null", so a null user_lang leaves
                    // the saved language unchanged.
                    if (!user_lang.equals("null")) {
                        static_methods.savePref(MainActivity.this.context, "language", user_lang);
                    }

                    // Only the value "0" writes "No"; any other status leaves "is_registered" as
                    // it was.
                    if (bb_reg_status.equals("0")) {

                        static_methods.savePref(MainActivity.this.context, "is_registered", "No");
                    }

                    String hidden_modules = jsonObject.getString("hidden_modules");
                    // A value of "0" keeps whatever was stored before, so an earlier value
                    // persists. That is why the visibility check below reads the preference rather
                    // than the reply.
                    if (!hidden_modules.equals("0")) {

                        static_methods.savePref(MainActivity.this.context, "hidden_modules", jsonObject.getString("hidden_modules"));
                    }


                    String prefHiddenModules = static_methods.getPref(MainActivity.this.context, "hidden_modules", "0");
                    // Only the exact value "6" hides the card. Any other value, including the
                    // default "0", makes it visible again, which the matching check in onCreate
                    // does not do.
                    if (prefHiddenModules.equals("6")) {
                        rachanakalCard.setVisibility(View.GONE);
                    } else {
                         rachanakalCard.setVisibility(View.VISIBLE);
                    }


                    // These settings are saved whatever the success flag says, so they update even
                    // when no popup follows.
                    static_methods.savePref(MainActivity.this.context, "wapp", wapp_amb);

                    static_methods.savePref(MainActivity.this.context, "adStatus", ad_status);

                    static_methods.savePref(MainActivity.this.context, "download_mp3", dl_mp3);
                    static_methods.savePref(MainActivity.this.context, "wappMenu", wapp_menu);
                    static_methods.savePref(MainActivity.this.context, "joinTelegram", join_miniapp);
                    static_methods.savePref(MainActivity.this.context, "wappMsg", wapp_message);
                    static_methods.savePref(MainActivity.this.context, "copy_clipboard", copy_text);
                    static_methods.savePref(MainActivity.this.context, "base_url", base_url);
                    static_methods.savePref(MainActivity.this.context, "dir_url", dir_url);

                    static_methods.savePref(MainActivity.this.context, "alert_dia_upgrade_title", alert_dia_upgrade_title);
                    static_methods.savePref(MainActivity.this.context, "alert_dia_upgrade_msg", alert_dia_upgrade_msg);


                    // success must be the text "true" in any letter case. data holds a JSON array
                    // encoded as a string, and only its first element is used.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        // An empty array makes getString(0) throw JSONException, which is caught
                        // below, so no popup appears.
                        JSONObject jsonObject2 = new JSONObject(jsonArray.getString(0));

                        String new_ver = jsonObject2.getString("new_ver");
                        static_methods.savePref(MainActivity.this.context, "new_app_ver", new_ver);
                        String dynamicTitle = jsonObject2.getString("title");
                        String dynamicMsg = jsonObject2.getString("severity");
                        String dynamicLink = jsonObject2.getString("msg");
                        String storeRepWeb = jsonObject2.getString("popup_action");
                        String pbContact = jsonObject2.getString("popup_link");
                        String pbTypePb = jsonObject2.getString("main_btn_text");
                        String pbTypeSrepRm = jsonObject2.getString("alt_btn_text");

                        // The field order here is what showInfoDialog relies on: title, severity,
                        // msg, popup_action, popup_link, main_btn_text, alt_btn_text.
                        showAlertDialog(MainActivity.this, dynamicTitle, dynamicMsg, dynamicLink, storeRepWeb, pbContact, pbTypePb, pbTypeSrepRm);
                    }


                } catch (JSONException e) {
                    // Malformed or incomplete replies are only logged. Nothing is retried, and any
                    // preference or card change already made stays.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and server errors are only logged, so the screen keeps the cached
                // preferences and shows no popup.
                error.printStackTrace();

            }
        }) {
            // Volley calls this when it builds the form body. The IMEI, FCM token and android_id
            // go in only when their stored value is non-empty. Version, app name, app type,
            // user_id (default "0") and base URL are always sent.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                String fcm_key = static_methods.getPref(context, "fcmToken", "");
                String imei_number = static_methods.getPref(context, "IMEI", "");
                static_methods.getPref(context, "uniqueID", "");
                String android_id = static_methods.getPref(context, "android_id", "");

                if (!imei_number.equals("")) {
                    MyData.put("imei", imei_number);
                }

                if (!fcm_key.equals("")) {
                    MyData.put("fcm_token", fcm_key);
                }
                if (!android_id.equals("")) {
                    MyData.put("android_id", android_id);
                }

                MyData.put("current_ver", static_methods.getVersionCodeAndSaveName(context));
                MyData.put("app_name", getResources().getString(R.string.app_name));
                MyData.put("app_type", getResources().getString(R.string.app_type));
                MyData.put("user_id", static_methods.getPref(context, "user_id", "0"));
                MyData.put("base_url", static_methods.getBaseUrl(context));

                return MyData;
            }
        };


        // Queued on the shared VolleyManager2 queue. The method returns at once and the reply
        // arrives later.
        VolleyManager2.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Order matters here. super.onCreate and setContentView come before findViewById, and context
     * is set before the calls that read it. check_update runs after rachanakalCard is found
     * because its reply changes that card.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This local variable shadows the language field, which is assigned later from a different
        // default.
        String language = static_methods.getPref(this, "language", "en");
        static_methods.createLocaleContext(this, language.toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = MainActivity.this;
        adRequest = new AdRequest.Builder().build();
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
        ((MyApplication) getApplication()).loadAd(MainActivity.this);
        // The ad load started just above by loadAd has six seconds before the timer tries to show
        // it.
        startAdTimer();
        // Reads context, so it has to stay after the assignment above.
        requestNotificationPermission();
        // Also called in onResume, so it runs twice when the screen first opens.
        static_methods.checkMandatoryUpdate(context);
        dbHelper = new DatabaseHelper(this);
        subhashithamCard = (CardView) findViewById(R.id.cv_subhashitham);
        amrithavachanamCard = (CardView) findViewById(R.id.cv_amrithavachanam);
        geethaCard = (CardView) findViewById(R.id.cv_gananjali);
        kadhakalCard = (CardView) findViewById(R.id.cv_kadhakal);
        moreCard = (CardView) findViewById(R.id.cv_more);
        enteShakhaCard = (CardView) findViewById(R.id.cv_ente_shakha);
        headingText = (TextView) findViewById(R.id.tv_heading);
        subHeadingText = (TextView) findViewById(R.id.tv_sub_heading);
        ssCard = (CardView) findViewById(R.id.cv_ss);
        rachanakalCard = (CardView) findViewById(R.id.cv_rachanakal);
        bloodBankCard = (CardView) findViewById(R.id.cv_bb);
        pbText = (TextView) findViewById(R.id.pb_tv);
        subhashithamText = (TextView) findViewById(R.id.tv_subhashitham);
        amrithavachanamText = (TextView) findViewById(R.id.tv_amrithavachanam);
        geetText = (TextView) findViewById(R.id.tv_geet);
        sthothramText = (TextView) findViewById(R.id.tv_sthothram);
        kadhaText = (TextView) findViewById(R.id.tv_kadha);
        bloodBankText = (TextView) findViewById(R.id.tv_blood_bank);
        rachanakalText = (TextView) findViewById(R.id.tv_rachanakal);
        moduleIntent = new Intent(MainActivity.this, ActivitySecond.class);
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        savedDate = static_methods.getPref(context, "saveDt", "no_dt");

        subhashithamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moduleIntent.putExtra("module", "subha");
                startActivity(moduleIntent);
            }
        });


        amrithavachanamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moduleIntent.putExtra("module", "amritha");
                startActivity(moduleIntent);
            }
        });

        geethaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moduleIntent.putExtra("module", "geetha");
                startActivity(moduleIntent);
            }
        });

        kadhakalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // KADHAKAL
                moduleIntent.putExtra("module", "kadha");
                startActivity(moduleIntent);
            }
        });

        ssCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // S.S
                moduleIntent.putExtra("module", "surabhi");
                startActivity(moduleIntent);
            }
        });

        moreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.context, ActivityMore.class);
                startActivity(intent);
            }
        });

        rachanakalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.context, RachanakalActivity.class);
                startActivity(intent);
            }
        });

        bloodBankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.context, SearchActivity.class);
                // Like the ente shakha card below, this launch goes through startIfRegistered
                // instead of calling startActivity directly.
                static_methods.startIfRegistered(MainActivity.this.context, intent, true, true, true);
            }
        });

        enteShakhaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.context, EnteShakhaActivity.class);
                static_methods.startIfRegistered(MainActivity.this.context, intent, true, true, true);
            }
        });

        // Runs after all card listeners are set. Its reply may hide or show rachanakalCard and
        // open the popup.
        check_update();

        language = static_methods.getPref(context, "language", "ML");


        // Applies the hidden-module value cached from an earlier reply right away, before
        // check_update's reply arrives. Here a value other than "6" leaves the card as the layout
        // defines it.
        String prefHiddenModules = static_methods.getPref(context, "hidden_modules", "0");
        if (prefHiddenModules.equals("6")) {
            rachanakalCard.setVisibility(View.GONE);
        }

        // Back sends the whole task to the background with moveTaskToBack instead of finishing
        // this activity, so the screen and its state survive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(
                true // default to enabled
        ) {
            @Override
            public void handleOnBackPressed() {
                // Custom logic when the back button is pressed
                moveTaskToBack(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Runs before super.onResume, on the first resume too.
        static_methods.checkMandatoryUpdate(context);
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Shows progressBar, posts android_id and language to post_url, and hides the bar on any reply
     * or error. context must be an Activity, because a successful reply casts it in order to
     * recreate it.
     */
    public static void lang_changer(DatabaseHelper dbHelper, Context context, String language, String androidID, String post_url, CardView progressBar) {


        progressBar.setVisibility(View.VISIBLE);

        // method 1 is POST
        StringRequest request = new StringRequest(1, post_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");

                    // On success, the language returned in the reply, not the one requested, is
                    // saved. The six cached content tables are then emptied, so nothing cached
                    // under the old language remains.
                    if (success.equalsIgnoreCase("true")) {

                        String language = jsonObject.getString("lang");
                        String message = jsonObject.getString("msg");
                        static_methods.savePref(context, "language", language);
                        dbHelper.deleteTable("subha");
                        dbHelper.deleteTable("amritha");
                        dbHelper.deleteTable("ganageethangal");
                        dbHelper.deleteTable("kadhakal");
                        dbHelper.deleteTable("sthora_surabhi");
                        // n is the value returned for exam_history alone. The "Clearing
                        // database..." toast therefore depends on that table only: 0 there means
                        // no toast, even if the other tables had rows.
                        int n = dbHelper.deleteTable("exam_history");
                        if (n > 0) Toast.makeText(context, "Clearing database...", Toast.LENGTH_SHORT).show();


                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // On success, a fresh MainActivity is launched and the calling activity is
                        // also recreated.
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);

                        static_methods.createLocaleContext(context, language.toLowerCase());
                        ((Activity) context).recreate();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request only hides the bar and shows a fixed English toast; the stored
                // language stays as it was.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Sorry, Try again later.", Toast.LENGTH_SHORT).show();


            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();

                // A null androidID or language is left out of the form body rather than sent.
                if (androidID != null) {
                    MyData.put("android_id", androidID);
                }

                if (language != null) {
                    MyData.put("language", language);
                }

                return MyData;
            }
        };

        VolleyManager2.getInstance(context).addToRequestQueue(request);

    }
}

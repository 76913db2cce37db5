/*
 * Runs a timed multiple-choice quiz. start_exam posts the quiz group taken from the launching
 * intent to the server and builds one question block per returned item. Each question is saved to
 * the local DatabaseHelper history with an empty answer, and a countdown of one minute per
 * question starts. Each option tap grades the answer, records it in the database and locks that
 * question. Submitting, or the timer running out, calls displayResults. It rebuilds the screen
 * from the stored history with the chosen and correct answers marked, posts every answer to the
 * server, and then, after any loaded interstitial, appends a score summary through
 * show_result_summary.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.DatabaseHelper;
import app.data.Task2;
import app.data.VolleyManager2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves a single quiz run. Its counters start at 0 and are only ever incremented,
 * and its fields are shared by the network callbacks, the option listeners, the timer and the
 * result builders.
 */
public class QuizActivity extends AppCompatActivity {
    protected Activity activity;
    protected Context context;
    protected String language;
    /**
     * Counts option taps whose text matched the correct answer, compared case-insensitively. The
     * option listeners in start_exam bump it, and it is shown as the correct-answer count.
     */
    int correctCount = 0;
    /**
     * quizTitle is the server quiz name plus a newline and the start time, and it keys every
     * DatabaseHelper history call of this run. quizGroupExtra is the raw group string from the
     * launching intent.
     */
    String quizTitle, quizGroupExtra;
    /**
     * Group id returned by the server, which is sent with every history upload.
     */
    int quizGroup;
    /**
     * Set once in onCreate, stored with every saved question row and sent as dt_tm with each
     * upload.
     */
    String dateTime;
    /**
     * Rises by one per answered question, because a tap disables the rest of that question's
     * options.
     */
    int attemptedCount = 0;
    /**
     * Stays 0 until show_result_summary sets it to 1. displayResults does nothing when passed 1,
     * and onPrepareOptionsMenu shows the history item only at 1.
     */
    int resultShown = 0;
    /**
     * Read from the database by show_result_summary and used for the final result line and the
     * full-marks check.
     */
    int examScore = 0;
    private NativeAd nativeAd;
    /**
     * Null whenever no interstitial is ready. It is cleared on failed load, on dismissal and once
     * an ad appears.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read from the "user_id" pref with "0" as the default, and sent with each history upload.
     */
    private String userId;
    private Button submitButton;
    private RadioGroup optionGroup;
    private RadioButton optionA, optionB, optionC, optionD;
    private TextView questionView;
    private TextView marksView;
    private TextView timerView;
    private TextView examTitleView;
    private DatabaseHelper dbHelper;
    /**
     * One-based number of the question most recently built, used as the stored question number.
     */
    private int currentQuestion;
    /**
     * Length of the server's question array. It drives the timer minutes, the marks label and the
     * result denominator.
     */
    private int totalQuestions;
    private ArrayList questionList;
    /**
     * questionContainer holds the question blocks, then the submit button, then the summary rows.
     * titleContainer is hidden when the reply cannot be parsed.
     */
    private LinearLayout questionContainer, titleContainer;
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    private ProgressBar progressBar;

    /**
     * Shows a start prompt inflated from custom_alert_dialog_layout before a quiz. The title is
     * the same quiz string in both branches, and the language code only chooses which HTML message
     * is shown. Any value other than exactly "HI" (case-sensitive) gets the second message. Start
     * passes group as the quiz_group extra, which onCreate reads and hands to start_exam.
     */
    public static void quiz_alert(final Context context, final String group, String language) {

        View promptView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        TextView title = (TextView) promptView.findViewById(R.id.title);
        TextView msg = (TextView) promptView.findViewById(R.id.msg);
        android.widget.Button startBtn = (android.widget.Button) promptView.findViewById(R.id.pBtn);
        android.widget.Button cancelBtn = (android.widget.Button) promptView.findViewById(R.id.nBtn);
        startBtn.setText("Start");
        if (language.equals("HI")) {
            title.setText(R.string.quiz);
            msg.setText(Html.fromHtml("&#x25E9; \u092f\u0926\u093f \u0906\u092a\u0915\u0947 \u092a\u093e\u0938 \u0915\u093f\u0938\u0940 \u092d\u0940 \u092a\u094d\u0930\u0936\u094d\u0928 \u0915\u0947 \u0938\u0902\u092c\u0902\u0927 \u092e\u0947\u0902 \u0915\u094b\u0908 \u091f\u093f\u092a\u094d\u092a\u0923\u0940 \u092f\u093e \u0938\u0941\u091d\u093e\u0935 \u0939\u0948, \u0924\u094b \u0921\u0947\u0935\u0932\u092a\u0930 \u0915\u094b \u0938\u0942\u091a\u093f\u0924 \u0915\u0930\u0928\u0947 \u0915\u0947\u0932\u093f\u090f \u092a\u094d\u0930\u0936\u094d\u0928 \u092a\u0930 \u0932\u0949\u0928\u094d\u0917 \u092a\u094d\u0930\u0947\u0938 \u0915\u0930\u0947\u0902\u0964<br><br> &#x25E9; \u0938\u094d\u0935-\u092a\u094d\u0930\u0936\u093f\u0915\u094d\u0937\u0923 \u0915\u0947 \u0905\u0932\u093e\u0935\u093e, \u0936\u093e\u0916\u093e\u0913\u0902 \u092e\u0947\u0902 \u092a\u094d\u0930\u0936\u094d\u0928\u094b\u0924\u094d\u0924\u0930\u0940 \u0915\u093e \u0906\u092f\u094b\u091c\u0928 \u0915\u0930\u0947\u0902\u0964 <br><br>&#x25E9; \u092a\u0941\u0928\u0903 \u091c\u093e\u0901\u091a \u0915\u0947 \u0932\u093f\u090f <b>Quiz History</b> \u0926\u0947\u0916\u0947\u0902\u0964"));
        } else {
            title.setText(R.string.quiz);
            msg.setText(Html.fromHtml("&#x25E9; \u0d0f\u0d24\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d32\u0d41\u0d02 \u0d1a\u0d4b\u0d26\u0d4d\u0d2f\u0d24\u0d4d\u0d24\u0d46 \u0d38\u0d02\u0d2c\u0d28\u0d4d\u0d27\u0d3f\u0d1a\u0d4d\u0d1a\u0d4d \u0d38\u0d02\u0d36\u0d2f\u0d2e\u0d4b, \u0d05\u0d2d\u0d3f\u0d2a\u0d4d\u0d30\u0d3e\u0d2f\u0d2e\u0d4b, \u0d28\u0d3f\u0d7c\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d2e\u0d4b \u0d09\u0d23\u0d4d\u0d1f\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d \u0d1a\u0d4b\u0d26\u0d4d\u0d2f\u0d24\u0d4d\u0d24\u0d3f\u0d7d \u0d32\u0d4b\u0d19\u0d4d-\u0d2a\u0d4d\u0d30\u0d46\u0d38\u0d4d\u0d38\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15; \u0d24\u0d3e\u0d19\u0d4d\u0d15\u0d7e\u0d15\u0d4d\u0d15\u0d4d \u0d21\u0d35\u0d32\u0d2a\u0d4d\u0d2a\u0d31\u0d4b\u0d1f\u0d4d \u0d05\u0d24\u0d47\u0d15\u0d4d\u0d15\u0d41\u0d31\u0d3f\u0d1a\u0d4d\u0d1a\u0d4d \u0d05\u0d28\u0d4d\u0d35\u0d47\u0d37\u0d3f\u0d15\u0d4d\u0d15\u0d3e\u0d35\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3e\u0d23\u0d4d. <br><br> &#x25E9; \u0d38\u0d4d\u0d35\u0d2f\u0d02 \u0d2a\u0d30\u0d3f\u0d36\u0d40\u0d32\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d4d \u0d15\u0d42\u0d1f\u0d3e\u0d24\u0d46 \u0d36\u0d3e\u0d16\u0d2f\u0d3f\u0d32\u0d41\u0d02 \u0d2a\u0d4d\u0d30\u0d36\u0d4d\u0d28\u0d4b\u0d24\u0d4d\u0d24\u0d30\u0d3f \u0d38\u0d02\u0d18\u0d1f\u0d3f\u0d2a\u0d4d\u0d2a\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15. <br><br>&#x25E9; \u0d2a\u0d41\u0d28\u0d03\u0d2a\u0d30\u0d3f\u0d36\u0d4b\u0d27\u0d28\u0d2f\u0d4d\u0d15\u0d4d\u0d15\u0d4d <b>Quiz History</b> \u0d28\u0d4b\u0d15\u0d4d\u0d15\u0d41\u0d15."));
        }
        // The intent is already sent when the dialog is cancelled, so the quiz still opens while
        // the prompt closes on the calling screen.
        startBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent indx = new Intent(context, QuizActivity.class);
                indx.putExtra("quiz_group", group);
                context.startActivity(indx);
                alertDialog.cancel();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.setView(promptView);
        alertDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String languageset = prefs.getString("language", "en");
        super.attachBaseContext(static_methods.createLocaleContext(newBase, languageset));
    }

    /**
     * Formats the current moment in the device's default zone, with the full month name, a 12-hour
     * clock and an AM/PM marker. start_exam appends this to the quiz name, so runs started in
     * different seconds get different titles and separate history rows.
     */
    private String currentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy hh:mm:ss aa");
        Date resultdate = new Date();
        return sdf.format(resultdate);
    }

    /**
     * Posts each answer in js to quiz_history.php as its own Volley request, one per question.
     * Each element is read back as a string and reparsed into an object with qn_id and
     * his_ans_by_user, which is the shape displayResults builds. An element that fails to parse is
     * skipped and the loop moves on. Responses and errors are not acted on, so a failed upload
     * shows nothing on screen.
     */
    private void submitHistory(JSONArray js) {
        for (int i = 0; i < js.length(); i++) {
            JSONObject jas;
            try {
                jas = new JSONObject(js.getString(i));
                int qns_id = jas.getInt("qn_id");
                String ans_by_user = jas.getString("his_ans_by_user");

                StringRequest stringRequest = new StringRequest(Request.Method.POST, static_methods.getBaseUrl(context) + "quiz_history.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String error_msg = error.getMessage();
                    }
                }) {
                    // Volley calls getParams when it sends the request, so userId, quizGroup and
                    // dateTime are read at that time. qns_id and ans_by_user are captured per
                    // element. An unanswered question sends an empty ans_by_user, because
                    // start_exam stores "" as the first selection.
                    @Override
                    protected Map getParams() {
                        Map params = new HashMap();
                        params.put("user_id", userId);
                        params.put("quiz_group", String.valueOf(quizGroup));
                        params.put("qn_id", String.valueOf(qns_id));
                        params.put("ans_by_user", ans_by_user);
                        params.put("dt_tm", dateTime);
                        return params;
                    }
                };

                // Queued on the queue from VolleyManager2 and sent asynchronously, so the loop
                // finishes before any upload completes.
                VolleyManager2.getInstance(QuizActivity.this).
                        addToRequestQueue(stringRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every finish call in this class, whether from back, up navigation, the history menu or a
     * load error, ends here, so the slide animation is set once after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Requests one interstitial and keeps it in interstitialAd for showInterstitialThen. After a
     * loaded ad is dismissed or fails to show, its callback clears the field and starts a new load
     * so one may be ready next time. A failed load only clears the field and does not retry.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                        // An ad holds one full-screen callback at a time, so this one applies
                        // until showInterstitialThen installs its own.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                interstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    /**
     * End-of-quiz path shared by the submit button (submitted 2) and the timer (submitted 1). The
     * third argument is the caller's resultShown. Once show_result_summary has set it to 1, later
     * calls return at once, so a timer finishing after a submit does not rebuild the screen.
     * Otherwise the live questions are replaced by read-only copies from the stored history, the
     * answers are gathered for upload, and the summary waits for any interstitial.
     */
    private void displayResults(String examTitle, int submitted, int isSubmitButtonPressed) {
        JSONArray js = new JSONArray();
        if (isSubmitButtonPressed != 1) {
            // Removing all views also drops the live option listeners and the submit button, so
            // the counters cannot change after this point.
            questionContainer.removeAllViews();

            // Rows are read for this run's title. Columns are read by position, 0 through 13, so
            // this order must match what DatabaseHelper returns.
            Cursor mCursor = dbHelper.queryExamHistory(examTitle);
            // With no rows only a toast appears, but the summary and an empty upload still run
            // after this block.
            if (mCursor.getCount() == 0) {
                Toast.makeText(context, "Nothing found", Toast.LENGTH_SHORT).show();
            } else {
                if (mCursor.moveToFirst()) {
                    do {
                        int id = mCursor.getInt(0);
                        String qno = mCursor.getString(1);
                        String exam_title = mCursor.getString(2);
                        int qn_id = mCursor.getInt(3);
                        String question = mCursor.getString(4);
                        String textA = mCursor.getString(5);
                        String textB = mCursor.getString(6);
                        String textC = mCursor.getString(7);
                        String textD = mCursor.getString(8);
                        String selected = mCursor.getString(9);
                        String correct_option = mCursor.getString(10);
                        String explanation = mCursor.getString(11);
                        String date = mCursor.getString(12);
                        int is_corret = mCursor.getInt(13);
                        // Only the question id and the stored selection go into the upload array.
                        // The selection is "" for a question that was never tapped.
                        JSONObject joo = new JSONObject();
                        try {
                            joo.put("qn_id", qn_id);
                            joo.put("his_ans_by_user", selected);
                            js.put(joo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LinearLayout sublinearLayout = new LinearLayout(context);
                        sublinearLayout.setOrientation(LinearLayout.VERTICAL);
                        sublinearLayout.setId(View.generateViewId());
                        // The option fields are reassigned for every row, so after the loop they
                        // refer to the last question's views.
                        questionView = new TextView(context);
                        questionView.setId(View.generateViewId());
                        questionView.setTextColor(Color.BLACK);
                        questionView.setTypeface(null, Typeface.BOLD);
                        optionGroup = new RadioGroup(context);
                        optionGroup.setId(View.generateViewId());
                        optionA = new RadioButton(context);
                        optionB = new RadioButton(context);
                        optionC = new RadioButton(context);
                        optionD = new RadioButton(context);
                        optionA.setId(View.generateViewId());
                        optionB.setId(View.generateViewId());
                        optionC.setId(View.generateViewId());
                        optionD.setId(View.generateViewId());
                        optionGroup.addView(optionA);
                        optionGroup.addView(optionB);
                        optionGroup.addView(optionC);
                        optionGroup.addView(optionD);
                        // Set appropriate padding for views
                        questionView.setPadding(10, 10, 10, 10);
                        optionA.setPadding(10, 10, 10, 10);
                        optionB.setPadding(10, 10, 10, 10);
                        optionC.setPadding(10, 10, 10, 10);
                        optionD.setPadding(10, 10, 10, 20);

                        questionView.setText(qno + ". " + question);
                        optionA.setText("(a) " + textA);
                        optionB.setText("(b) " + textB);
                        optionC.setText("(c) " + textC);
                        optionD.setText("(d) " + textD);

                        // A long press opens static_methods.contactDeveloper prefilled with the
                        // app name, language, version pref and the question text. Returning false
                        // leaves the long press unconsumed.
                        questionView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                static_methods.contactDeveloper(context, getResources().getString(R.string.app_name) + " (" + language + ") Ver " + static_methods.getPref(context, "ver_name", ": NA") + "\n\n" +
                                        getString(R.string.report_qn_sub).trim() + "\n\n" + question + "\n\n Details: \n");
                                return false;
                            }
                        });
                        // The stored selection is matched case-insensitively against each option's
                        // text to pick the button to check, and the other three are disabled. An
                        // empty selection matches no non-empty option, so an unanswered question
                        // shows four enabled, unchecked options.
                        if (textA.equalsIgnoreCase(selected)) {
                            optionA.setChecked(true);
                            optionB.setEnabled(false);
                            optionC.setEnabled(false);
                            optionD.setEnabled(false);
                        }
                        if (textB.equalsIgnoreCase(selected)) {
                            optionB.setChecked(true);
                            optionA.setEnabled(false);
                            optionC.setEnabled(false);
                            optionD.setEnabled(false);
                        }

                        if (textC.equalsIgnoreCase(selected)) {
                            optionC.setChecked(true);
                            optionA.setEnabled(false);
                            optionB.setEnabled(false);
                            optionD.setEnabled(false);
                        }

                        if (textD.equalsIgnoreCase(selected)) {
                            optionD.setChecked(true);
                            optionA.setEnabled(false);
                            optionB.setEnabled(false);
                            optionC.setEnabled(false);
                        }


                        // The correct option is marked separately from the selection, in bold
                        // forest green. A wrong choice therefore shows as checked while the right
                        // one stands out.
                        if (textA.equalsIgnoreCase(correct_option)) {
                            optionA.setTextColor(Color.parseColor("#228B22"));
                            optionA.setTypeface(null, Typeface.BOLD);
                        }

                        if (textB.equalsIgnoreCase(correct_option)) {
                            optionB.setTextColor(Color.parseColor("#228B22"));
                            optionB.setTypeface(null, Typeface.BOLD);
                        }

                        if (textC.equalsIgnoreCase(correct_option)) {
                            optionC.setTextColor(Color.parseColor("#228B22"));
                            optionC.setTypeface(null, Typeface.BOLD);
                        }

                        if (textD.equalsIgnoreCase(correct_option)) {
                            optionD.setTextColor(Color.parseColor("#228B22"));
                            optionD.setTypeface(null, Typeface.BOLD);
                        }


                        sublinearLayout.addView(questionView);
                        sublinearLayout.addView(optionGroup);
                        questionContainer.addView(sublinearLayout);

                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }
            // The summary is built only after the interstitial closes or fails to show, or at once
            // if none is loaded. The upload below starts without waiting for it.
            showInterstitialThen(() -> show_result_summary(examTitle, submitted));
            // submitHistory catches JSON errors itself, and this outer catch stops any other
            // exception from queueing from escaping into the click or timer callback.
            try {
                submitHistory(js);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs task after an interstitial if one is loaded, or right away if not. With an ad, the
     * callback set here runs the task when the ad is dismissed or fails to show. It also clears
     * interstitialAd once the ad appears, so the same ad is not shown twice. Without an ad, the
     * task runs first and a new load starts for later.
     */
    private void showInterstitialThen(final Task2 task) {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    task.execute();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    task.execute();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;
                }
            });
        } else {
            task.execute();
            loadInterstitialAd();
        }
    }

    /**
     * Gives the quiz one minute per question and closes it as a timed-out submit when time runs
     * out. period is totalQuestions: for 10 questions it becomes 600 seconds, and then a 600000 ms
     * timer ticking every second that shows the whole seconds left. A quiz of two questions or
     * fewer gets no timer and shows "Timer Failed" instead.
     */
    private void startCountdown(int period) {
        timerView.setEnabled(false);
        timerView.setTypeface(null, Typeface.BOLD_ITALIC);
        timerView.setTextColor(Color.rgb(255, 166, 166));
        if (period > 2) {
            // Converts minutes to seconds. The multiplication by 1000 below then gives the
            // milliseconds CountDownTimer expects.
            period = period * 60;
            new CountDownTimer(period * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    timerView.setText("Time ends in " + millisUntilFinished / 1000 + "s");
                }

                // When time runs out, the label returns to plain black with the time-finished
                // text, and the quiz is closed with submitted 1, which becomes the time-finished
                // banner. Passing resultShown makes this a no-op if results are already on screen.
                public void onFinish() {
                    timerView.setTextColor(Color.BLACK);
                    timerView.setTypeface(null, Typeface.NORMAL);
                    timerView.setText(R.string.time_finished);
                    timerView.setTextColor(Color.BLACK);
                    // Catching here keeps a failure while building results inside the timer
                    // callback. The message is read but not shown.
                    try {
                        displayResults(quizTitle, 1, resultShown);
                    } catch (Exception e) {
                        String msg = e.getMessage();
                    }
                }
            }.start();
        } else {
            timerView.setText("Timer Failed");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language_check = static_methods.getPref(this, "language", "en");
        language_check = language_check.toLowerCase();
        static_methods.createLocaleContext(this, language_check);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        MobileAds.initialize(this);
        // The first interstitial load starts here, so one may be ready when the quiz ends.
        loadInterstitialAd();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        progressDialog = new ProgressDialog(this);
        dbHelper = new DatabaseHelper(this);
        context = this;
        activity = this;
        // This value, defaulting to "ML", is used only in the contact-developer text. The screen's
        // locale comes from attachBaseContext.
        language = static_methods.getPref(this, "language", "ML");
        setTitle(R.string.quiz);

        marksView = (TextView) findViewById(R.id.mark);
        examTitleView = (TextView) findViewById(R.id.exam_title);
        try {
            // If the pref read throws, the user id falls back to "0" and an update-required
            // snackbar is shown.
            userId = static_methods.getPref(context, "user_id", "0");
        } catch (Exception e) {
            userId = "0";
            static_methods.showColoredSnackbar(context, examTitleView
                    , "App update required !", 1);
        }
        // dateTime is taken once per run and reused for every saved row and every upload, so all
        // answers of a run share one timestamp. The text follows the formatter's zone, which is
        // the device default, and its hour field is 12-hour with no AM/PM marker.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("IST"));
        SimpleDateFormat date_format;
        date_format = new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
        date_format.setTimeZone(TimeZone.getDefault());
        dateTime = date_format.format(c.getTime());
        // This is the extra that quiz_alert sets, passed unchanged to start_exam as the POST
        // field.
        quizGroupExtra = getIntent().getStringExtra("quiz_group");

        questionContainer = (LinearLayout) findViewById(R.id.ll_exam);
        titleContainer = (LinearLayout) findViewById(R.id.ll_exam_title);
        questionContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView = (ScrollView) findViewById(R.id.scrl_view);
        timerView = (TextView) findViewById(R.id.time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        start_exam(quizGroupExtra);
        currentDateString();
        loadNativeAd();
        // Back presses go to finish, so the overridden finish applies its slide animation.
        // onSupportNavigateUp sends up-navigation through this same dispatcher.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);

    }


    /**
     * Registers each asset view with adView, fills it from nativeAd, and hides the views for
     * assets the ad lacks. A missing body, advertiser, rating or call-to-action becomes INVISIBLE
     * and keeps its space, while a missing icon becomes GONE and collapses. setNativeAd is called
     * last, after every asset view is registered and filled.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setBodyView(adView.findViewById(R.id.ad_body_text));
        adView.setStarRatingView(adView.findViewById(R.id.star_rating));
        adView.setMediaView((MediaView) adView.findViewById(R.id.media_view));
        adView.setCallToActionView(adView.findViewById(R.id.add_call_to_action));
        adView.setIconView(adView.findViewById(R.id.adv_icon));

        // The media view is filled without a null check, unlike the optional assets below.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Headline
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Body
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }

        // Advertiser
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Star rating
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Icon
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Call to action
        if (nativeAd.getCallToAction() == null) {
            // A present call-to-action only gets its text, and its visibility stays as inflated.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads one native ad. When it arrives, any ad already held in nativeAd is destroyed, and
     * native_ad_layout is inflated, filled and appended to the ad_container card. A failed load
     * only calls the base handler, so the card stays as it was.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad));
        builder.forNativeAd(nativeAd1 -> {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = nativeAd1;
            CardView cardView = findViewById(R.id.ad_container);
            NativeAdView adview = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);
            populateNativeAdView(nativeAd1, adview);
            cardView.addView(adview);
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prasnothari, menu);
        menu.findItem(R.id.switch_language).setVisible(false);
        menu.findItem(R.id.clear_quiz_history).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad held in nativeAd before the activity goes away.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.quiz_history:
                startActivity(new Intent(QuizActivity.this, QuizHistory.class));
                finish();
                return true;

            case R.id.contact_devlp:
                static_methods.contactDeveloper(context, getResources().getString(R.string.app_name) +
                        " (" + language + ") Ver " + static_methods.getPref(context, "ver_name", ": NA"));
                return true;

        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem myMenuItem = menu.findItem(R.id.quiz_history);
        // The history item appears only once resultShown is 1, that is, after the summary has been
        // built.
        if (resultShown == 1) {
            myMenuItem.setVisible(true);
        } else {
            myMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends up-navigation through the back dispatcher so it takes the same callback and finish
        // as a back press. Returning true marks it handled.
        this.getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Marks results as shown, loads the stored score, hides the submit button and appends a banner
     * and summary rows under the read-only questions, then scrolls to the bottom. The attended,
     * correct and wrong counts come from this run's in-memory counters, while the result line uses
     * examScore from the database. submitType 1 picks the time-finished banner, and any other
     * value, such as 2 from the submit button, picks the submitted message.
     */
    public void show_result_summary(String examTitle, int submitType) {
        // Set first, so later displayResults calls, such as the timer finishing after a submit,
        // return without rebuilding.
        resultShown = 1;
        // If the cursor has several rows, examScore ends up with the last row's first column. With
        // no rows it keeps its previous value, which is 0 on a fresh run.
        Cursor mCursor = dbHelper.sumExamScore(examTitle);
        if (mCursor.moveToFirst()) {
            do {
                examScore = mCursor.getInt(0);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        // Both callers only exist after start_exam's success path created submitButton and started
        // the timer, so the field is set by this point.
        submitButton.setVisibility(View.GONE);
        // Posting delays the scroll until after the rows added below are laid out, so it reaches
        // the new bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        TextView submitted_msg = new TextView(context);
        submitted_msg.setTextColor(Color.BLACK);
        submitted_msg.setId(View.generateViewId());
        submitted_msg.setGravity(Gravity.CENTER_HORIZONTAL);
        submitted_msg.setTextAppearance(context,
                android.R.style.TextAppearance_Medium);
        submitted_msg.setBackgroundResource(R.color.colordarkkhaki);
        if (submitType == 1) {
            submitted_msg.setText(R.string.time_finished);
        } else {
            submitted_msg.setText(R.string.submitted_success);
        }
        submitted_msg.setTypeface(submitted_msg.getTypeface(),
                Typeface.BOLD);
        // questionContainer is a vertical LinearLayout, so these summary rows stack in the order
        // they are added.
        RelativeLayout.LayoutParams rlpSubmitMsg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlpSubmitMsg.setMargins(0, 20, 0, 0);
        submitted_msg.setPadding(20, 5, 10, 5);
        questionContainer.addView(submitted_msg, rlpSubmitMsg);

        TextView tot_question_msg = new TextView(context);
        tot_question_msg.setTextColor(Color.BLACK);
        tot_question_msg.setId(View.generateViewId());
        tot_question_msg.setGravity(Gravity.LEFT);
        tot_question_msg.setTextAppearance(context,
                android.R.style.TextAppearance_Medium);
        tot_question_msg.setBackgroundResource(R.color.lightGreen);
        tot_question_msg.setText("Total questions: " + getString(R.string.tab)
                + totalQuestions);
        RelativeLayout.LayoutParams rlpTotQuestionMsg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlpTotQuestionMsg.setMargins(0, 0, 0, 0);
        rlpTotQuestionMsg.addRule(RelativeLayout.BELOW, submitted_msg.getId());
        tot_question_msg.setPadding(20, 5, 10, 5);
        questionContainer.addView(tot_question_msg,
                rlpTotQuestionMsg);


        TextView tot_attndQstn_msg = new TextView(context);
        tot_attndQstn_msg.setTextColor(Color.BLACK);
        tot_attndQstn_msg.setId(View.generateViewId());
        tot_attndQstn_msg.setGravity(Gravity.LEFT);
        tot_attndQstn_msg.setTextAppearance(context,
                android.R.style.TextAppearance_Medium);
        tot_attndQstn_msg.setBackgroundResource(R.color.BlanchedAlmond);
        tot_attndQstn_msg.setText("You have attended: "
                + getString(R.string.tab) + attemptedCount);
        RelativeLayout.LayoutParams rlpTotAttendedQstnMsg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlpTotAttendedQstnMsg.setMargins(0, 0, 0, 0);
        tot_attndQstn_msg.setPadding(20, 5, 10, 5);
        rlpTotAttendedQstnMsg.addRule(RelativeLayout.BELOW, tot_question_msg.getId());
        questionContainer.addView(tot_attndQstn_msg, rlpTotAttendedQstnMsg);

        TextView correct_msg = new TextView(context);
        correct_msg.setTextColor(Color.BLACK);
        correct_msg.setId(View.generateViewId());
        correct_msg.setGravity(Gravity.LEFT);
        correct_msg.setTextAppearance(context,
                android.R.style.TextAppearance_Medium);
        correct_msg.setBackgroundResource(R.color.lightGreen);
        correct_msg.setText("Correct answers: " + getString(R.string.tab) + correctCount);
        correct_msg.setPadding(20, 5, 10, 5);
        RelativeLayout.LayoutParams rlpCorrectMsg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlpCorrectMsg.setMargins(0, 0, 0, 0);
        rlpCorrectMsg.addRule(RelativeLayout.BELOW,
                tot_attndQstn_msg.getId());
        questionContainer.addView(correct_msg, rlpCorrectMsg);

        TextView wrong_msg = new TextView(context);
        wrong_msg.setTextColor(Color.BLACK);
        wrong_msg.setId(View.generateViewId());
        wrong_msg.setGravity(Gravity.LEFT);
        wrong_msg.setTextAppearance(context,
                android.R.style.TextAppearance_Medium);
        wrong_msg.setBackgroundResource(R.color.BlanchedAlmond);
        // The wrong count is derived, not counted: 7 attempted with 5 correct shows 2. Unanswered
        // questions appear in neither figure.
        wrong_msg.setText("Wrong answers: " + getString(R.string.tab)
                + (attemptedCount - correctCount));
        wrong_msg.setPadding(20, 5, 10, 5);
        RelativeLayout.LayoutParams rlpWrongMsg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlpWrongMsg.setMargins(0, 0, 0, 0);
        rlpWrongMsg.addRule(RelativeLayout.BELOW,
                correct_msg.getId());
        questionContainer.addView(wrong_msg, rlpWrongMsg);

        TextView tot_marks_msg = new TextView(context);
        tot_marks_msg.setTextColor(Color.BLACK);
        tot_marks_msg.setId(View.generateViewId());
        tot_marks_msg.setGravity(Gravity.CENTER_HORIZONTAL);
        tot_marks_msg.setTextAppearance(context,
                android.R.style.TextAppearance_Medium);
        tot_marks_msg.setBackgroundResource(R.color.colordarkkhaki);
        tot_marks_msg.setTypeface(tot_marks_msg.getTypeface(),
                Typeface.BOLD);
        // With an examScore of 8 and 10 questions this reads "Your result: 8/10". It uses the
        // database score, not correctCount.
        tot_marks_msg.setText("Your result: " + examScore + "/"
                + totalQuestions);
        tot_marks_msg.setPadding(20, 5, 10, 5);
        RelativeLayout.LayoutParams rlpTotMarksMsg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rlpTotMarksMsg.setMargins(0, 0, 0, 40);
        rlpTotMarksMsg.addRule(RelativeLayout.BELOW, tot_attndQstn_msg.getId());
        questionContainer.addView(tot_marks_msg, rlpTotMarksMsg);

        // The medal and congratulation line appear only when the stored score equals the question
        // count, as in 10/10.
        if (examScore == totalQuestions) {
            ImageView medal_img = new ImageView(context);
            LinearLayout.LayoutParams llMedal = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            llMedal.gravity = Gravity.CENTER;
            medal_img.setBackgroundResource(R.drawable.ic_medal);
            medal_img.setScaleType(ImageView.ScaleType.CENTER);
            medal_img.setPadding(0, 20, 0, 20);
            medal_img.setMaxHeight(600);
            medal_img.setMinimumHeight(400);
            medal_img.setMinimumWidth(400);
            questionContainer.addView(medal_img, llMedal);

            TextView congrats_msg = new TextView(context);
            congrats_msg.setTextColor(Color.GREEN);
            congrats_msg.setGravity(Gravity.CENTER);
            congrats_msg.setTextAppearance(context,
                    android.R.style.TextAppearance_DeviceDefault_Medium);
            RelativeLayout.LayoutParams rlpCongratsMsg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            rlpCongratsMsg.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
            congrats_msg.setText(getResources().getString(R.string.congarts_msg));
            congrats_msg.setBackgroundColor(getResources().getColor(R.color.Aquamarine));
            congrats_msg.setTextColor(getResources().getColor(R.color.Green));
            rlpCongratsMsg.setMargins(0, 20, 0, 0);
            questionContainer.addView(congrats_msg, rlpCongratsMsg);
        }
    }

    /**
     * Fetches the quiz for quiz_group from quiz.php while a progress dialog shows. On a good reply
     * it builds the whole question screen, saves each question to local history and starts the
     * timer. A reply that is not the expected JSON hides the title area. A network error shows a
     * toast and closes the activity.
     */
    public void start_exam(String quiz_group) {
        progressDialog.setTitle("Preparing...");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        questionList = new ArrayList();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, static_methods.getBaseUrl(context) + "quiz.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog becomes cancellable as soon as any reply arrives. It is dismissed
                // only after every question is built, so after a JSON error it stays up but can be
                // cancelled.
                progressDialog.setCancelable(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String exam_name = jsonObject.getString("quiz_name");
                    quizGroup = jsonObject.getInt("quiz_group");
                    // A quiz name of "null" or empty means there is no quiz. The toast and back
                    // press close the screen through the dispatcher callback registered in
                    // onCreate.
                    if (exam_name.equalsIgnoreCase("null") || exam_name.equalsIgnoreCase("")) {
                        Toast.makeText(QuizActivity.this, "Sorry, Quiz not found, Try again later !!", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                    // The title is also this run's history key: every saveExamHistory,
                    // updateExamAnswer, queryExamHistory and sumExamScore call passes it.
                    quizTitle = exam_name + " \n" + currentDateString();
                    examTitleView.setText(quizTitle);
                    // data arrives as a string that holds a JSON array, so it is read with
                    // getString and parsed again.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                    totalQuestions = jsonArray.length();
                    // Each question is worth one mark, so 10 questions shows "(1x10=10)".
                    marksView.setText("Total Marks: (1x" + totalQuestions + "=" + totalQuestions + ")");
                    // Started before the questions are built, since the timer length depends only
                    // on the count.
                    startCountdown(totalQuestions);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        LinearLayout sublinearLayout = new LinearLayout(context);
                        sublinearLayout.setOrientation(LinearLayout.VERTICAL);
                        sublinearLayout.setId(i);
                        questionContainer.addView(sublinearLayout);
                        // Each item is read as a string and reparsed. It must have id, question,
                        // ans_option1 to ans_option4, correct_answer and explanation. Otherwise
                        // getInt or getString throws, and the catch below stops building the
                        // remaining questions.
                        JSONObject json = new JSONObject(jsonArray.getString(i));
                        questionView = new TextView(context);
                        questionView.setId(View.generateViewId());
                        optionGroup = new RadioGroup(context);
                        optionGroup.setId(View.generateViewId());
                        optionA = new RadioButton(context);
                        optionB = new RadioButton(context);
                        optionC = new RadioButton(context);
                        optionD = new RadioButton(context);
                        optionA.setId(View.generateViewId());
                        optionB.setId(View.generateViewId());
                        optionC.setId(View.generateViewId());
                        optionD.setId(View.generateViewId());
                        optionGroup.addView(optionA);
                        optionGroup.addView(optionB);
                        optionGroup.addView(optionC);
                        optionGroup.addView(optionD);
                        // Set appropriate padding for views
                        questionView.setPadding(10, 10, 10, 10);
                        optionA.setPadding(10, 10, 10, 10);
                        optionB.setPadding(10, 10, 10, 10);
                        optionC.setPadding(10, 10, 10, 10);
                        optionD.setPadding(10, 10, 10, 20);
                        int qn_id = json.getInt("id");
                        String question = json.getString("question");
                        String textA = json.getString("ans_option1");
                        String textB = json.getString("ans_option2");
                        String textC = json.getString("ans_option3");
                        String textD = json.getString("ans_option4");
                        String ans = json.getString("correct_answer");
                        String explanation = json.getString("explanation");
                        // Numbering starts at 1 and is saved as the question number shown when
                        // results are rebuilt.
                        currentQuestion = i + 1;
                        // Each question is stored before it can be answered, with selection "" and
                        // correct flag 0, so unanswered questions still appear in the results and
                        // the upload.
                        dbHelper.saveExamHistory(currentQuestion, quizTitle, qn_id, question, textA, textB, textC
                                , textD, "", ans, explanation, dateTime, 0);
                        questionView.setText(currentQuestion + ". " + question);
                        questionView.setTextColor(Color.BLACK);
                        questionView.setTypeface(null, Typeface.BOLD);
                        optionA.setText("(a) " + textA);
                        optionB.setText("(b) " + textB);
                        optionC.setText("(c) " + textC);
                        optionD.setText("(d) " + textD);
                        sublinearLayout.addView(questionView);
                        sublinearLayout.addView(optionGroup);
                        questionView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                static_methods.contactDeveloper(context, getResources().getString(R.string.app_name) + " (" + language + ") Ver " + static_methods.getPref(context, "ver_name", ": NA") + "\n\n" +
                                        getString(R.string.report_qn_sub).trim() + "\n\n" + question + "\n\n Details: \n");
                                return false;
                            }
                        });
                        // Grades a tap by comparing the option text with correct_answer,
                        // case-insensitively. It writes the choice and the flag through
                        // updateExamAnswer for the row matched by title and question text, then
                        // counts the attempt. Finally it disables every button in that group, so
                        // each question is answered once. The other three listeners do the same
                        // with their own option text.
                        optionA.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                int is_correct = 0;
                                if (textA.equalsIgnoreCase(ans)) {
                                    correctCount++;
                                    is_correct = 1;
                                }
                                dbHelper.updateExamAnswer(quizTitle, question, textA, is_correct);
                                attemptedCount++;
                                // view.getId() is the tapped button's generated id, so this lookup
                                // returns that same button.
                                RadioButton radio_btn = (RadioButton) findViewById(view.getId());
                                radio_btn.setTextColor(Color.BLACK);
                                RadioGroup radioGroup = (RadioGroup) view.getParent();
                                for (int i = 0; i < radioGroup.getChildCount(); i = i + 1) {
                                    RadioButton optionV = (RadioButton) radioGroup.getChildAt(i);
                                    optionV.setEnabled(false);
                                }
                            }
                        });
                        // Same grading as option (a), using textB.
                        optionB.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                int is_correct = 0;
                                if (textB.equalsIgnoreCase(ans)) {
                                    correctCount++;
                                    is_correct = 1;
                                }
                                dbHelper.updateExamAnswer(quizTitle, question, textB, is_correct);
                                attemptedCount++;
                                RadioButton radio_btn = (RadioButton) findViewById(view.getId());
                                radio_btn.setTextColor(Color.BLACK);
                                RadioGroup radioGroup = (RadioGroup) view.getParent();
                                for (int i = 0; i < radioGroup.getChildCount(); i = i + 1) {
                                    RadioButton optionV = (RadioButton) radioGroup.getChildAt(i);
                                    optionV.setEnabled(false);
                                }
                            }
                        });
                        // Same grading as option (a), using textC.
                        optionC.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                int is_correct = 0;
                                if (textC.equalsIgnoreCase(ans)) {
                                    correctCount++;
                                    is_correct = 1;
                                }
                                dbHelper.updateExamAnswer(quizTitle, question, textC, is_correct);
                                attemptedCount++;
                                RadioButton radio_btn = (RadioButton) findViewById(view.getId());
                                radio_btn.setTextColor(Color.BLACK);
                                RadioGroup radioGroup = (RadioGroup) view.getParent();
                                for (int i = 0; i < radioGroup.getChildCount(); i = i + 1) {
                                    RadioButton optionV = (RadioButton) radioGroup.getChildAt(i);
                                    optionV.setEnabled(false);
                                }
                            }
                        });
                        // Same grading as option (a), using textD.
                        optionD.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                int is_correct = 0;
                                if (textD.equalsIgnoreCase(ans)) {
                                    correctCount++;
                                    is_correct = 1;
                                }
                                dbHelper.updateExamAnswer(quizTitle, question, textD, is_correct);
                                attemptedCount++;
                                RadioButton radio_btn = (RadioButton) findViewById(view.getId());
                                radio_btn.setTextColor(Color.BLACK);
                                RadioGroup radioGroup = (RadioGroup) view.getParent();
                                for (int i = 0; i < radioGroup.getChildCount(); i = i + 1) {
                                    RadioButton optionV = (RadioButton) radioGroup.getChildAt(i);
                                    optionV.setEnabled(false);
                                }
                            }
                        });
                    }
                    // Dismissed only here, once every question view exists.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Built in code with the colored button style given as both the theme wrapper
                    // and the default style. It is appended after the last question, so it sits at
                    // the end of the list.
                    submitButton = new Button(new ContextThemeWrapper(context,
                            R.style.Widget_AppCompat_Button_Colored), null,
                            R.style.Widget_AppCompat_Button_Colored);
                    submitButton.setText(R.string.submit_exam);
                    // Touches are dropped while another window covers the button.
                    submitButton.setFilterTouchesWhenObscured(true);
                    submitButton.setAllCaps(false);

                    RelativeLayout.LayoutParams rlpSubmitBtn = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    rlpSubmitBtn.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
                    rlpSubmitBtn.setMargins(0, 40, 0, 0);
                    questionContainer.addView(submitButton, rlpSubmitBtn);
                    // Submitting passes 2 so the summary shows the submitted banner. It also
                    // passes resultShown, so nothing is rebuilt once results are up.
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                displayResults(quizTitle, 2, resultShown);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    titleContainer.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request dismisses the dialog, asks the user to check the connection and
                // closes the activity.
                progressDialog.dismiss();
                titleContainer.setVisibility(View.GONE);
                Toast.makeText(context, "Check internet & try again later", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("quiz_group", quiz_group);
                return params;

            }
        };
        // The request is queued here and runs asynchronously, so start_exam returns before any
        // question is built.
        VolleyManager2.getInstance(getBaseContext()).
                addToRequestQueue(stringRequest);
    }

}

/*
 * Form for writing a new article or editing an existing one. The module list is loaded into the
 * spinner, and the fields are filled from intent extras when editing or from the saved draft
 * preferences otherwise. On the save menu action the input is checked and posted to
 * add_master_data.php. On success ActivityFileUpload is opened with the article id the server
 * returned. articleId decides which path is taken: it comes from the extras or from a rejected
 * save, and when set it is sent with the next save and the draft preferences are left alone.
 */
package com.dorvatix.sangham.rachanakal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.VolleyManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddArticleActivity extends AppCompatActivity {

    private RelativeLayout progressLayout;
    /**
     * imagePath and audioPath are set only in edit mode and are passed on to the upload screen;
     * articleId stays null for a new article until the server returns one.
     */
    private String
            imagePath,
            audioPath,
            articleId;
    /**
     * Name of the module to preselect once the module list arrives; when empty, the dropdown is
     * opened instead.
     */
    private String            moduleName = "";
    private ArrayAdapter      moduleAdapter;
    private Context context;
    private Spinner           moduleSpinner;
    private EditText
            hashTagInput,
            titleInput,
            contentInput;
    private TextView countView;
    private AddArticleActivity activity;
    /**
     * Filled from the form by saveArticle on each save attempt.
     */
    private String moduleKey,
            title,content,hashTag,selectedModule;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the layout and strings load in the stored "language" from
        // "MyPrefsFile".
        SharedPreferences preferences = base.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String channel = preferences.getString("language", "en");
        Context updatedContext = static_methods.createLocaleContext(base, channel);
        super.attachBaseContext(updatedContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        static_methods.createLocaleContext(this, static_methods.getPref(this,"language","en").toLowerCase());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_article_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
        setTitle(getString(R.string.add_new));

        context = this;
        activity = this;
        moduleSpinner = findViewById(R.id.spinnerModules);
        hashTagInput = findViewById(R.id.et_hashTag);
        titleInput = findViewById(R.id.et_title);
        contentInput = findViewById(R.id.et_content);
        progressLayout = findViewById(R.id.rl_progressBar);
        countView = findViewById(R.id.tv_txt_count);

        // Makes the progress overlay's background translucent, with an alpha of 70 out of 255.
        progressLayout.getBackground().setAlpha(70);
        // The module request is answered on the main thread after onCreate returns, so
        // prefillFields has already set moduleName when the spinner selection is made.
        loadModules();
        prefillFields();

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the number of characters remaining out of 200; for example, a 15-character
                // title gives "185/200". Nothing here limits the length, so a longer title
                // produces a negative number.
                String charText = (200 - s.toString().length()) + "/200";
                countView.setText(charText);
            }
        });

        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveArticle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends Up through the back dispatcher, so the callback registered in onCreate finishes
        // the activity.
        this.getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks the form in order (module, then title, then content), stops at the first problem, and
     * then uploads.
     */
    private void saveArticle() {
        title          = titleInput.getText().toString().trim();
        content        = contentInput.getText().toString().trim();
        hashTag        = hashTagInput.getText().toString().trim();

        // With no spinner items the modules have not loaded yet, so they are requested again and
        // this save is dropped.
        if (moduleSpinner != null && moduleSpinner.getSelectedItem() != null) {
            selectedModule = moduleSpinner.getSelectedItem().toString().trim();
        } else {
            loadModules();
            return;
        }

        // Position 0 is the prompt entry that loadModules puts first, so it is not a real module.
        if (moduleSpinner.getSelectedItemPosition() == 0) {
            static_methods.showColoredSnackbar(context, moduleSpinner, getResources().getString(R.string.what_do_you_want_to_add),Snackbar.LENGTH_LONG);
            moduleSpinner.performClick();
            return;
        }

        if (title.length() < 1) {
            static_methods.showColoredSnackbar(context, titleInput, getResources().getString(R.string.please_add_title),Snackbar.LENGTH_LONG);
            titleInput.requestFocus();
            return;
        }

        // After trimming, the content needs at least 10 characters; "too short" has 9 and is
        // rejected. The hashtag may be empty.
        if (content.length() < 10) {
            static_methods.showColoredSnackbar(context, contentInput, getResources().getString(R.string.please_add_content),Snackbar.LENGTH_LONG);
            contentInput.requestFocus();
            return;
        }

        uploadArticle(title, content, hashTag, selectedModule);
    }

    private void prefillFields() {
        // An "article_id" extra switches the screen into edit mode.
        if (getIntent().getStringExtra( "article_id" ) != null) {
            setTitle(getString(R.string.edit));
            moduleKey           = getIntent().getStringExtra("module");
            moduleName          = getIntent().getStringExtra("module_name");
            articleId         = getIntent().getStringExtra( "article_id" );
            String articleTitle = getIntent().getStringExtra("title");
            String content      = getIntent().getStringExtra("content");
            String hashTag      = getIntent().getStringExtra("hashtag");
            imagePath         = getIntent().getStringExtra("image");
            audioPath         = getIntent().getStringExtra("audio");

            titleInput.setText(articleTitle);
            contentInput.setText(content);
            // The text "null" for the hashtag is treated as no hashtag.
            if (hashTag != null && !hashTag.equalsIgnoreCase("null")) {
                hashTagInput.setText(hashTag);
            }
        } else {
            // For a new article, the draft saved by the last successful upload of a new article is
            // restored.
            titleInput.setText(static_methods.getPref(context, "title",""));
            contentInput.setText(static_methods.getPref(context, "content",""));
            hashTagInput.setText(static_methods.getPref(context, "hashtag",""));
        }
        // Puts the cursor at the end of the prefilled title.
        titleInput.setSelection(titleInput.getText().length());
    }

    private void loadModules() {

        progressLayout.setVisibility( View.VISIBLE );
        StringRequest str = new StringRequest( Request.Method.POST, static_methods.getApiUrl(context) + "api_rachanakal/modules.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse( String response ) {

                progressLayout.setVisibility( View.GONE );
                List<String> jsonArray = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject( response );
                    if ( jsonObject.getString( "success" ).equalsIgnoreCase( "true" ) ) {
                        JSONArray articlesList = new JSONArray(jsonObject.getString("data"));
                        // The prompt is inserted ahead of the server's modules, which is what
                        // makes position 0 invalid in saveArticle.
                        jsonArray.add(getResources().getString(R.string.what_do_you_want_to_add));
                        for (int i=0; i< articlesList.length(); i++){
                            JSONObject module = new JSONObject(articlesList.getString(i));
                            jsonArray.add(module.getString("module"));
                        }

                        moduleAdapter = new ArrayAdapter(context, R.layout.si, jsonArray );
                        moduleAdapter.setDropDownViewResource(R.layout.cstv);
                        moduleSpinner.setAdapter(moduleAdapter);

                        // In edit mode the module passed in is selected by its name; for a new
                        // article the dropdown opens right away.
                        if (moduleName != null && !moduleName.equals("")) {
                            moduleSpinner.setSelection(moduleAdapter.getPosition(moduleName));
                        } else {
                            moduleSpinner.performClick();
                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        if (jsonObject.getString("message").toLowerCase().contains("something went wrong")) {
                            // As on the profile screen, this failure message also clears the local
                            // registration data.
                            static_methods.resetRegistration(context);
                        }
                    }

                } catch ( JSONException e ) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {

                progressLayout.setVisibility( View.GONE );
                // A network error offers a retry action that sends the same request again.
                Snackbar.make( moduleSpinner, "Check internet and try again", Snackbar.LENGTH_LONG ).setAction( "TRY AGAIN", new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        loadModules();
                    }
                } ).show();
            }
        } ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put( "auth", "YOUR_AUTH_KEY");
                // The language defaults to "EN" and is lowercased, so the server receives "en".
                params.put("myLang", static_methods.getPref(context, "language","EN").toLowerCase());
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));

                return params;
            }
        };
        str.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager2.getInstance(context).addToRequestQueue(str);
    }

    /**
     * Posts the article. The module is sent by its display name, and article_id is included only
     * when editing or after the server has returned one.
     */
    private void uploadArticle(String title, String message, String hashTag, String moduleName) {

        progressLayout.setVisibility( View.VISIBLE );
        StringRequest str = new StringRequest( Request.Method.POST, static_methods.getApiUrl(context) + "api_rachanakal/add_master_data.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse( String response ) {
                progressLayout.setVisibility( View.GONE );

                try {
                    JSONObject jsonObject = new JSONObject( response );
                    if ( jsonObject.getString( "success" ).equalsIgnoreCase( "true" ) ) {

                        Toast.makeText( context, jsonObject.getString("message"), Toast.LENGTH_SHORT ).show();
                        // Only a new article is stored as the draft that prefillFields reads next
                        // time.
                        if (articleId ==null) {
                            static_methods.savePref(context, "title",title);
                            static_methods.savePref(context, "content",message);
                            static_methods.savePref(context, "hashtag", hashTag);
                        }
                        Intent intent = new Intent(context, ActivityFileUpload.class);
                        if (articleId != null) {
                            intent.putExtra("image", imagePath);
                            intent.putExtra("audio", audioPath);
                        }
                        intent.putExtra("str_title", title);
                        // The upload screen always gets the article_id from the response, not the
                        // local field.
                        intent.putExtra("article_id", jsonObject.getString("article_id"));
                        startActivity(intent);
                    } else {
                        // A rejection whose message does not contain "failed" returns an
                        // article_id. Keeping it means the "Update" action reruns saveArticle, and
                        // that save then sends the id.
                        if (!jsonObject.getString("message").toLowerCase().contains("failed")) {
                            articleId = jsonObject.getString("article_id");
                            Snackbar.make(titleInput, jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Update", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    saveArticle();
                                }
                            }).show();
                        } else {
                            Toast.makeText( context, jsonObject.getString("message"), Toast.LENGTH_SHORT ).show();
                        }

                    }

                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                progressLayout.setVisibility( View.GONE );
                static_methods.showToast(context,error.getMessage());
            }

        } ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put( "auth", "YOUR_AUTH_KEY" );
                params.put("myLang", static_methods.getPref(context, "language","EN").toLowerCase());
                params.put("user_id", static_methods.getPref(context, "user_id", "0"));
                params.put( "str_title", title );
                params.put( "str_msg", message );
                params.put( "str_module", moduleName);
                if (articleId !=null) {
                    params.put( "article_id", articleId);
                }
                // An empty hashtag leaves the key out of the request.
                if (hashTag.length() > 0) {
                    params.put("str_hashTag", hashTag);
                }
                return params;
            }
        };

        str.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager2.getInstance(context).addToRequestQueue(str);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Static helpers shared by the app's activities. They read and write string preferences in
 * "MyPrefsFile", build locale contexts and server URLs from those preferences, and check the app
 * version. They also gate screens on registration state, show dialogs, snackbars and toasts, and
 * launch external apps. Further helpers format counts and ages, and a nested date picker fragment
 * is included. Most helpers read preferences on every call, so a value stored with savePref is
 * seen at once by later calls such as getApiUrl or startIfRegistered. The only mutable static
 * state is isImageExpanded, which every toggleImageFit call shares.
 */
package com.dorvatix.sangham.blood_bank;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvatix.sangham.MainActivity;
import com.dorvatix.sangham.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.data.RequestManager;

/**
 * Holds only static members plus one nested fragment class.
 */
public class static_methods {

    /** State for toggleImageFit: true means the next toggle shows the image at the fixed height. */
    public static boolean isImageExpanded = true;

    /**
     * Every preference helper opens the same private file, "MyPrefsFile"; PhotogalleryDView and
     * ARU also open it by that name, so renaming it here would split the settings.
     */
    public static String getPref(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so a
     * getPref right after this sees the new value.
     */
    public static void savePref(Context context, String key, String value) {
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Sets the default locale, updates the resources of the given context (for calls made before
     * super.onCreate) and returns a context configured for the language.
     */
    public static Context createLocaleContext(Context context, String language) {
        // The code is lower-cased first, so "EN" and "en" give the same Locale; language must not
        // be null.
        Locale locale = new Locale(language.toLowerCase());
        // Changing the process default also affects later default-locale work such as
        // argument-less toLowerCase or String.format calls.
        Locale.setDefault(locale);
        // A copy is edited, so the current configuration object is not mutated before being handed
        // to updateConfiguration.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // This returned context is what PhotogalleryDView and ARU pass to super.attachBaseContext.
        return context.createConfigurationContext(config);
    }

    /**
     * A "base_url" pref overrides the built-in R.string.base_url. getApiUrl appends "api/"
     * directly, so the stored base must end with a slash for the two parts to join into a path.
     */
    public static String getBaseUrl(Context context) {
        return getPref(context, "base_url", context.getString(R.string.base_url));
    }

    public static String getApiUrl(Context context) {
        return getBaseUrl(context) + "api/";
    }

    /** Returns the version code and saves the version name to the pref "ver_name". */
    public static String getVersionCodeAndSaveName(Context context) {
        // Saving first means the "ver_name" pref is refreshed on every call, not only on first
        // run.
        savePref(context, "ver_name", getVersionName(context));
        return getVersionCode(context);
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returned as text; checkMandatoryUpdate parses it back to an int for comparison.
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // "0" keeps Integer.parseInt in checkMandatoryUpdate working when the package lookup
            // fails.
            return "0";
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure an empty name is returned, so "ver_name" is then saved as "".
            return "";
        }
    }

    public static boolean isLanguage(Context context, String code) {
        // The null default means an unset language never matches any code; set values are compared
        // ignoring case.
        String language = getPref(context, "language", null);
        return language != null && language.equalsIgnoreCase(code);
    }

    /** Shows a non-cancelable dialog that leads to the Play Store when the server marks this version as too old. */
    public static void checkMandatoryUpdate(final Context context) {
        // Only the exact string "true" turns the check on; any other value, or none, returns at
        // once.
        if (!"true".equals(getPref(context, "very_imp_update", "false"))) {
            return;
        }
        try {
            // Example: a required code of 12 with an installed code of 10 shows the dialog, while
            // 12 or more returns. An unset requirement reads as 0, which any non-negative version
            // code meets.
            int required = Integer.parseInt(getPref(context, "very_imp_update_ver_code", "0"));
            if (Integer.parseInt(getVersionCode(context)) >= required) {
                return;
            }
        } catch (NumberFormatException e) {
            // A non-numeric stored value skips the dialog rather than crashing.
            return;
        }
        // Not cancelable by Back or an outside touch, so the Update button is the only way out.
        new AlertDialog.Builder(context)
                .setTitle(getPref(context, "very_imp_update_title", ""))
                .setMessage(getPref(context, "very_imp_update_msg", ""))
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // openUrl shows a toast instead of throwing when no app can open the store
                        // link.
                        openUrl(context, context.getString(R.string.playstore_app_link));
                    }
                })
                .show();
    }

    /**
     * Starts the intent for a registered user; otherwise leads to the first step still missing
     * (phone, then e-mail, then registration) among those asked for.
     */
    public static void startIfRegistered(Context context, Intent intent, boolean requirePhone, boolean requireEmail, boolean requireRegistration) {
        // Registered users skip all checks. Otherwise the checks run in order (phone, then e-mail,
        // then registration), each only when its flag is set. With all three flags false the
        // intent starts anyway. Example: requirePhone false, requireEmail true and an empty
        // "e_mail" open GoogleSignInActivity.
        if (getPref(context, "is_registered", "No").equalsIgnoreCase("Yes")) {
            context.startActivity(intent);
        } else if (requirePhone && getPref(context, "phone_number", "phone_not_verified").equals("phone_not_verified")) {
            context.startActivity(new Intent(context, PhoneAuthActivity.class));
        } else if (requireEmail && getPref(context, "e_mail", "").isEmpty()) {
            context.startActivity(new Intent(context, GoogleSignInActivity.class));
        } else if (requireRegistration) {
            context.startActivity(new Intent(context, RegistrationActivity.class));
        } else {
            context.startActivity(intent);
        }
    }

    public static void resetRegistration(Context context) {
        // Clears only the three registration flags; user_id, phone and e-mail prefs stay.
        // startIfRegistered then treats the user as unregistered again.
        savePref(context, "is_registered", "No");
        savePref(context, "blood_bank_reg_status", "false");
        savePref(context, "shakha_reg_status", "false");
    }

    /** Asks for confirmation, then deletes the profile on the server and goes back to the home screen. */
    public static void confirmDeleteProfile(final Activity activity, final Context context, final CardView progressCard, final RequestManager requestManager) {
        new AlertDialog.Builder(context)
                .setTitle("Delete profile?")
                .setMessage("Your profile will be removed.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress card shows for the whole request and is hidden in both
                        // callbacks.
                        progressCard.setVisibility(View.VISIBLE);
                        // Falls back to the RequestManager singleton when the caller passes null.
                        RequestManager manager = requestManager != null ? requestManager : RequestManager.getInstance(context);
                        manager.request(getApiUrl(context) + "api_bloodbank/hide_del_profile.php",
                                new String[]{"delete_profile", getPref(context, "user_id", "0")},
                                new RequestManager.ResponseListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        progressCard.setVisibility(View.GONE);
                                        // The server's reply text is shown to the user unchanged.
                                        showToast(context, response);
                                        // Local flags are reset only after the server reports
                                        // success; on error nothing local changes.
                                        resetRegistration(context);
                                        context.startActivity(new Intent(context, MainActivity.class));
                                        // MainActivity is started before this activity finishes,
                                        // so the user lands on home rather than on whatever screen
                                        // was behind.
                                        activity.finish();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        progressCard.setVisibility(View.GONE);
                                        showToast(context, error);
                                    }
                                });
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public static void openUrl(Context context, String url) {
        try {
            // ActivityNotFoundException, raised when no installed app handles the URI, becomes a
            // toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app found to open the link");
        }
    }

    /** Opens a WhatsApp chat with the support number (pref "wappMsg") with the text filled in. */
    public static void openWhatsApp(Context context, String text) {
        // The text is URI-encoded so spaces or "&" in it cannot break the query. The "wappMsg"
        // number is inserted as stored, or empty when unset.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
                + getPref(context, "wappMsg", "") + "&text=" + Uri.encode(text)));
        // Pinned to the WhatsApp package first. If that fails, the package is cleared and the same
        // URL goes to any handler through openUrl, which toasts if that fails too.
        intent.setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            openUrl(context, intent.getDataString());
        }
    }

    public static void contactDeveloper(Context context, String text) {
        // Goes through openWhatsApp, so developer contact uses the same "wappMsg" number.
        openWhatsApp(context, text);
    }

    public static void shareQuote(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The download_app string is appended with no separator, so any spacing has to be inside
        // that resource.
        intent.putExtra(Intent.EXTRA_TEXT, text + context.getString(R.string.download_app));
        // The chooser makes the share picker appear every time instead of using a remembered
        // default app.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void showSnackbarWithAction(final Intent intent, final Context context, View anchor, String text, String action) {
        // The given intent is captured and started from context only when the action is tapped.
        Snackbar.make(anchor, text, Snackbar.LENGTH_LONG).setAction(action, v -> context.startActivity(intent)).show();
    }

    /** Snackbar coloured by kind: 0 red (error), 1 green (success), 2 orange (warning). */
    public static void showColoredSnackbar(Context context, View anchor, String text, int kind) {
        Snackbar snackbar = Snackbar.make(anchor, text, Snackbar.LENGTH_LONG);
        // Any kind other than 1 or 2, including 0 and unknown values, falls through to red.
        int color = kind == 1 ? R.color.Green : kind == 2 ? R.color.colorOrange : R.color.colorRed;
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(context, color));
        // The Material snackbar_text id reaches the message TextView, so its text can be set white
        // against the coloured background.
        TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /** AlertDialog with up to three buttons; an empty label means no such button. */
    public static void showTwoButtonDialog(Context context, String title, String msg, String positive, String negative, String neutral) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        // Labels must be non-null; an empty label skips that button. Every button gets a null
        // listener, so a tap only closes the dialog.
        if (!positive.isEmpty()) {
            builder.setPositiveButton(positive, null);
        }
        if (!negative.isEmpty()) {
            builder.setNegativeButton(negative, null);
        }
        if (!neutral.isEmpty()) {
            builder.setNeutralButton(neutral, null);
        }
        builder.show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void doNothing(String msg) {
        // Writes a debug log under the tag "static_methods" and does nothing else.
        Log.d("static_methods", msg);
    }

    /** 999 → "999", 1234 → "1.2K", 3400000 → "3.4M". */
    public static String formatCount(int count) {
        // Negative counts also return here and are shown unchanged.
        if (count < 1000) {
            return String.valueOf(count);
        }
        String suffix = count < 1000000 ? "K" : "M";
        // tenths is the count in tenths of a thousand or a million, truncated and never rounded.
        // Examples: 1234/100 = 12 gives "1.2K"; 2000/100 = 20 gives "2K" because a zero tenth is
        // dropped; 999999/100 = 9999 gives "999.9K".
        int tenths = count < 1000000 ? count / 100 : count / 100000;
        String text = (tenths / 10) + (tenths % 10 == 0 ? "" : "." + (tenths % 10));
        return text + suffix;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; for example, 100 dp at density 2.75 gives 275.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Flips the image between the fixed height px (cropped) and its natural height. */
    public static void toggleImageFit(NetworkImageView imageView, int px) {
        // Because the flag is static, a toggle on one image changes which branch the next call
        // takes on any other image.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (isImageExpanded) {
            params.height = px;
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Flipped before the params are applied, so the next call takes the other branch.
        isImageExpanded = !isImageExpanded;
        // Reassigning the params and requesting a layout makes the new height take effect.
        imageView.setLayoutParams(params);
        imageView.requestLayout();
    }

    /** Whole years from a "dd-MM-yyyy" date of birth to today; 0 if it can't be read. */
    public static int getAge(String dob) {
        try {
            // A text that fails to parse throws, and the catch returns 0. SimpleDateFormat is
            // lenient by default, so an out-of-range day rolls over into the next month instead of
            // failing.
            Date date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dob);
            Calendar birth = Calendar.getInstance();
            birth.setTime(date);
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // One year is taken off while this year's birthday is still ahead. Example: a birth on
            // day 15 of month 8 gives 24 on day 10 of month 8 twenty-five years later, and 25 from
            // day 15 on.
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Date dialog that writes the chosen date as "dd-MM-yyyy" into the target field. */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * The no-argument constructor leaves target null. When the system recreates the fragment
         * through it, the dialog opens on today and a chosen date is not written anywhere.
         */
        private EditText target;

        public DatePickerFragment() {
        }

        public DatePickerFragment(EditText target) {
            this.target = target;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            // If the field's text parses as dd-MM-yyyy it becomes the starting date; empty or
            // malformed text falls back to today.
            if (target != null) {
                try {
                    calendar.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(target.getText().toString()));
                } catch (Exception e) {
                    calendar = Calendar.getInstance();
                }
            }
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
            return new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (target != null) {
                // The month arrives zero-based, hence +1. Example: year 2024, month 2, day 5 gives
                // "05-03-2024".
                target.setText(String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year));
            }
        }
    }

    public static void sendEmail(Activity activity, String email, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI limits the handlers to e-mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /** Writes the bitmap to cache/shared/share.png and returns its file Uri (null on failure). */
    public static Uri saveBitmapForShare(Activity activity, Bitmap bitmap) {
        try {
            File dir = new File(activity.getCacheDir(), "shared");
            // The mkdirs result is ignored; if the folder cannot be made, opening the stream
            // throws and null is returned.
            dir.mkdirs();
            // The file name never changes, so each share overwrites the previous image.
            File file = new File(dir, "share.png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Shows one notification's title, message, date, image and view count, filled either from intent
 * extras or by fetching it from the server by id, and offers save, copy, share and feedback
 * actions on it. The fields hold the current notification's values (imageUrl, seenBy, shareable),
 * which onCreate or noti_direct write and the click handlers read; the share, copy and save
 * handlers read the text back from the views. onCreate must bind every view before noti_direct
 * runs, because its response handler writes into those views. Banner, native and interstitial ads
 * are loaded at start-up, and showInterstitialThen puts the interstitial in front of saving and of
 * the share icon.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dorvatix.sangham.blood_bank.static_methods;

import androidx.activity.OnBackPressedCallback;

import app.data.DatabaseHelper;
import app.data.Task2;
import app.data.VolleyManager2;
import app.data.VolleyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDView extends AppCompatActivity {

	public NetworkImageView imageView;
	public TextView titleView, messageView, dateView,saveView,shareView, seenByView;
	public Context appContext;
	public InterstitialAd interstitialAd;
	public NativeAd nativeAd;
	public AdView bannerAd;
	public ProgressBar progressBar;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * title, message and date are set only on the intent path; the fetch path writes straight into
	 * the views, which is why share, copy and save read from titleView and messageView.
	 */
	public String title, message, date, imageUrl, language,shortMessage, detailId;
	public int notificationId, seenBy;
	public LinearLayout detailLayout;
	public DatabaseHelper quoteDb;
	public Activity activity;
	public String notificationsUrl;
	public Button reportButton,shareButton;
	/**
	 * Starts at 1, so the share button stays visible unless the intent extra or the server's
	 * is_shareable value is 0.
	 */
	public int shareable = 1;

	// Interstitial Ad
	private void loadInterstitialAd() {
		// Loads one interstitial into the field. On success it installs a callback that clears the
		// field and loads a fresh ad once the ad is dismissed or fails to show, so a shown ad is
		// not reused. A load failure only clears the field and does not retry here; the next
		// request comes from showInterstitialThen when it finds no ad.
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);

		InterstitialAd.load(this, interstitialAdUnitId, interstitialRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdClicked() {
								// Called when a click is recorded for an ad.
							}

							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when ad is dismissed.
								interstitialAd = null;
								loadInterstitialAd();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when ad fails to show.
								interstitialAd = null;
								loadInterstitialAd();
							}

							@Override
							public void onAdImpression() {
								// Called when an impression is recorded for an ad.
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when ad is shown.
							}
						});
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						// Handle the error
						interstitialAd = null;
					}
				});
	}

	// Native ad
	private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

		// Each asset slot is registered on the NativeAdView before setNativeAd at the end, which
		// binds the registered views to the ad for click and impression tracking.
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
		adView.setBodyView(adView.findViewById(R.id.ad_body_text));
		adView.setStarRatingView(adView.findViewById(R.id.star_rating));
		adView.setMediaView((MediaView) adView.findViewById(R.id.media_view));
		adView.setCallToActionView(adView.findViewById(R.id.add_call_to_action));
		adView.setIconView(adView.findViewById(R.id.adv_icon));

		adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

		// A missing optional asset hides its view. Body, advertiser, rating and call to action use
		// INVISIBLE, so the layout keeps their space, while a missing icon uses GONE and collapses
		// its space.
		if (nativeAd.getBody() == null) {
			adView.getBodyView().setVisibility(View.INVISIBLE);
		} else {
			((TextView) adView.getBodyView()).setText(nativeAd.getBody());
			adView.getBodyView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getAdvertiser() == null) {
			adView.getAdvertiserView().setVisibility(View.INVISIBLE);
		} else {
			((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
			adView.getAdvertiserView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(
					nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}


		if (nativeAd.getCallToAction() == null) {
			adView.getCallToActionView().setVisibility(View.INVISIBLE);
		} else {
			((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		}
		adView.setNativeAd(nativeAd);
	}
	private void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad));
		builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

			@Override
			public void onNativeAdLoaded(NativeAd NativeAd) {
				// The parameter named NativeAd is the new ad, and the lowercase field still holds
				// the previous one, which is destroyed before it is replaced.
				if (nativeAd != null) {
					nativeAd.destroy();
				}
				nativeAd = NativeAd;
				CardView adContainer = (CardView) findViewById(R.id.ad_container);
				NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);
				populateNativeAdView(NativeAd, adView);
				adContainer.addView(adView);
			}
		});

		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				super.onAdFailedToLoad(adError);
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	private void showFeedbackDialog() {
		AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
		exitAlert.setCancelable(true);
		exitAlert.setTitle(getResources().getString(R.string.feedback));
		// The dialog text is read from the views, so it matches whichever path filled them.
		final String titleToDis = titleView.getText().toString().trim();
		String solDp = messageView.getText().toString().trim();
		// Messages longer than 100 characters are cut to their first 90 plus an ellipsis: a
		// 150-character message becomes 93 characters, while one of exactly 100 is kept whole. The
		// result goes into the shortMessage field, which the Send Now handler reuses.
		if(solDp.length() > 100){
			shortMessage = solDp.substring(0,90) + "...";
		}else{
			shortMessage = solDp;
		}
		// Only a language value of HI selects the Hindi HTML message; any other value, including
		// the ML default set in onCreate, takes the second branch.
		if (language != null && language.equals("HI")) {
			exitAlert.setMessage(Html.fromHtml(titleToDis + "<br>" + shortMessage + "<br><br>" +
					"<b>यदि आप इसके बारे में कोई टिप्पणी या सुधार सूचित करना चाहते हैं, तो SEND NOW बटन को टच करें।</b>"));
		} else {
			exitAlert.setMessage("\u0d07\u0d35\u0d3f\u0d1f\u0d46 \u0d15\u0d4a\u0d1f\u0d41\u0d24\u0d4d\u0d24\u0d3f\u0d1f\u0d4d\u0d1f\u0d41\u0d33\u0d4d\u0d33 \u0d28\u0d4b\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d47\u0d37\u0d7b ("
					+ titleToDis + "),\n" + shortMessage
					+ "\n\n\u0d0e\u0d28\u0d4d\u0d28\u0d24\u0d3f\u0d28\u0d46 \u0d38\u0d02\u0d2c\u0d28\u0d4d\u0d27\u0d3f\u0d1a\u0d4d\u0d1a\u0d4d \u0d0e\u0d28\u0d4d\u0d24\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d32\u0d41\u0d02 \u0d05\u0d2d\u0d3f\u0d2a\u0d4d\u0d30\u0d3e\u0d2f\u0d2e\u0d4b/\u0d28\u0d3f\u0d7c\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d2e\u0d4b \u0d05\u0d31\u0d3f\u0d2f\u0d3f\u0d15\u0d4d\u0d15\u0d3e\u0d7b \u0d06\u0d17\u0d4d\u0d30\u0d39\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d SEND NOW \u0d2c\u0d1f\u0d4d\u0d1f\u0d7a \u0d1f\u0d1a\u0d4d\u0d1a\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15.");
		}
		exitAlert.setPositiveButton("Send Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Builds a plain-text report from the app name, the language, the stored ver_name
				// preference (": NA" when absent), the title and the shortened message, and passes
				// it to static_methods.openWhatsApp.
				static_methods.openWhatsApp(appContext, getResources().getString(R.string.app_name) + " (" + language + ") Ver " +
						static_methods.getPref(appContext, "ver_name", ": NA") + "\n\nNotification: " + titleToDis + "\n\n" + shortMessage + "\n\n Details: ");
			}
		});

		exitAlert.setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});

		exitAlert.create().show();
	}

	/**
	 * Puts the quoted text, the download_app string and the height argument (the message body at
	 * every call in this class) on the clipboard as a URI clip, then shows a toast and vibrates
	 * for 30 ms. When the clipboard service is null, nothing is copied and no feedback is given.
	 */
	public static void copy_notification(Context context, String noti, String height) {
		Vibrator v = null;
		v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		ClipboardManager clipManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		Uri uriToImage = Uri.parse("\"" + noti + "\"" + context.getResources().getString(R.string.download_app) + height);
		ClipData clip = ClipData.newUri(context.getContentResolver(), "URI", uriToImage);
		if (clipManager != null) {
			clipManager.setPrimaryClip(clip);
			Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
			if (v != null) {
				v.vibrate(30);
			}
		}
	}

	/**
	 * Runs the task after an interstitial when one is loaded; otherwise it runs the task at once
	 * and requests a new ad. The callback set here replaces the one installed in
	 * loadInterstitialAd, so for this showing the task runs on dismissal or on a show failure. The
	 * field is cleared as soon as the ad appears, so the same ad is not shown twice.
	 */
	private void showInterstitialThen(Task2 task) {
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
	 * Wraps the title in quotes and follows it with the body, caps that at 1300 characters with a
	 * read-more suffix, then appends the download_app string. For example, a 20-character title
	 * and a 1400-character body give 1 + 1 + 20 + 2 + 2 + 1400 = 1426 characters, so only the
	 * first 1300 are kept.
	 */
	public static void share_noti_text(Context context, String noti, String height) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			String sFind = context.getResources().getString(R.string.download_app);
			int noOfChar = 1300;
			String addText = "\n\"" + noti + "\" \n\n" + height;
			if (addText.length() > noOfChar) {
				addText = addText.substring(0, noOfChar) + "...read more @ " + context.getResources().getString(R.string.app_name) + " app";
			}
			intent.putExtra(Intent.EXTRA_TEXT, addText + sFind);
			intent.setType("text/*");
			// NEW_TASK lets a non-activity context start the intent; if no app handles it, the
			// exception is caught and a toast suggests WhatsApp instead.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "Sorry something went wrong, try WhatsApp", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a one-item menu only when an image URL is present; without one, no popup appears at
	 * all. Bodies longer than 1400 characters get the copy item instead of the share item, the
	 * same limit onPrepareOptionsMenu uses. For example, a 1500-character body yields only the
	 * copy entry, which falls through to copy_notification.
	 */
	public static void showSharePopup(final Context context, View v, String imgUrl, String title, String detail) {
		PopupMenu popup = new PopupMenu(context, v);
		if (imgUrl != null && imgUrl.length() > 0) {
			if (detail.length() > 1400) {
				popup.getMenu().add(context.getResources().getString(R.string.copy_text));
			} else {
				popup.getMenu().add(context.getResources().getString(R.string.share_text));
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// Items are matched by their visible title strings, so changing a string
					// resource changes which branch a tap reaches.
					if (item.getTitle().equals("Share text with image")) {
						Toast.makeText(context, "Preparing to Share", Toast.LENGTH_SHORT).show();
						try {
							new ShareImageTask(context, imgUrl, title, detail).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (item.getTitle().equals(context.getResources().getString(R.string.share_text))) {
						share_noti_text(context, title, detail);
					} else {
						copy_notification(context, title, detail);
					}
					return true;
				}
			});
			popup.show();

		}
	}

	/**
	 * Downloads the image on the AsyncTask background thread, then on the main thread writes it as
	 * a PNG into the external cache and starts an image share carrying the quoted text and the
	 * suffix. Each instance can be executed only once, as with any AsyncTask.
	 */
	public static class ShareImageTask extends AsyncTask<Integer, Void, Boolean> {
		public String imageUrl;
		public Bitmap bitmap;
		public Context context;
		public String text;
		public String linkSuffix;

		public ShareImageTask(Context context, String imageUrl, String text, String linkSuffix) {
			// store context and share data
			this.imageUrl = imageUrl;
			this.context = context;
			this.text = text;
			this.linkSuffix = linkSuffix;
		}

		/**
		 * Any exception, such as a malformed URL or a network failure, is logged and yields false.
		 */
		public Boolean downloadImage(Integer... args) {
			try {
				bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openConnection().getInputStream());
				return true; // success
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false; // failed to download
		}

		public void shareImage(Boolean success) {
			// When the download failed, nothing else happens: no share is started and no toast is
			// shown.
			if (success) {
				//create a directory
				File cachePath = new File(context.getExternalCacheDir(), "images");
				cachePath.mkdirs();
				//create a file to write bitmap data
				String random = String.valueOf((new Random().nextInt(10000)));
				Intent mShareIntent = new Intent();
				mShareIntent.setType("image/*");

				try {
					// The file name is fixed, so each share overwrites the previous image;
					// compression errors are ignored and the stream is still closed.
					FileOutputStream stream = new FileOutputStream(cachePath + "/share_image.png"); // overwrites this image every time
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					} catch (Exception e) {
					}
					stream.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				String pathofBmp = cachePath.getAbsolutePath() + "/share_image.png";

				mShareIntent.setAction(Intent.ACTION_SEND);
				String firstPart = "\"" + text + "\"";
				String sFind = context.getResources().getString(R.string.download_app);
				String download = firstPart + sFind;
				mShareIntent.putExtra(Intent.EXTRA_TEXT, download + linkSuffix);
				mShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
				mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(mShareIntent);
				} catch (Exception e) {
					Toast.makeText(context, "Sorry, Something went wrong", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * doInBackground runs off the main thread, and onPostExecute hands the result back to the
		 * main thread, where starting an activity and showing toasts are allowed.
		 */
		@Override
		protected Boolean doInBackground(Integer... args) {
			return downloadImage(args);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			shareImage(success);
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		// Reads the language preference (default en) from MyPrefsFile and wraps the base context
		// with that locale before the activity loads any resources.
		SharedPreferences prefs = base.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String lang = prefs.getString("language", "en");
		Context context = static_methods.createLocaleContext(base, lang);
		super.attachBaseContext(context);
	}

	//Save to saved quotes
	public final void saveQuote(String title, String info, String date) {
		// Vibrates for 30 ms, saves the quote through DatabaseHelper stamped with the current
		// time, and offers an Open action into SavedQuotes whether or not the save added a row.
		Vibrator v = null;
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		Intent intent = new Intent(this, SavedQuotes.class);

		if (v != null) {
			v.vibrate(30);
		}
		Calendar calendar = Calendar.getInstance();
		// The pattern gives an unpadded month, a two-digit day and a 12-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
		String loadTime = formatter.format(calendar.getTime());
		boolean isAdded = quoteDb.saveQuote(title, info, loadTime);
		// A false result from quoteDb.saveQuote is reported as already saved.
		if (isAdded) {
			static_methods.showSnackbarWithAction(intent, appContext, saveView, "Quote saved", "Open");

		} else {
			static_methods.showSnackbarWithAction(intent, appContext, saveView, "Already saved", "Open");
		}
	}

	public void finish() {
		// Applies the slide transition on every finish, including the back callback and the Up
		// button.
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void noti_direct(final String id) {
		// Fetches one notification by id with a form-encoded POST of pId and auth and fills the
		// views from the reply. The views must already be bound, so this is called only after
		// onCreate's findViewById calls.
		static_methods.isImageExpanded = true;
		progressBar.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, notificationsUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only a success value of true updates the screen; any other value
							// leaves the progress bar showing.
							if (jsonObject.getString("success").equalsIgnoreCase("true")) {
								reportButton.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								if (swipeRefresh.isRefreshing()) {
									swipeRefresh.setRefreshing(false);
								}
								// data is itself a JSON array sent as a string. Every element
								// rewrites the same views and fields, so when there are several
								// elements, the last one is what stays on screen.
								JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject new_obj = new JSONObject(jsonArray.getString(i));
									String title = new_obj.getString("title");
									String msg = new_obj.getString("msg");
									String added_on = new_obj.getString("added_on");
									shareable = new_obj.getInt("is_shareable");
									seenBy = new_obj.getInt("seen_by");
									imageUrl = new_obj.getString("img");
									seenByView.setText(static_methods.formatCount(seenBy));
									if (shareable == 0) {
										shareButton.setVisibility(View.GONE);
									}

									titleView.setText(title);
									// Three titles must match ignoring case, and the fourth only
									// needs to appear inside the title; only these notifications
									// show the save control.
									if (title.equalsIgnoreCase("വചനാമൃതം") || title.equalsIgnoreCase("आज का सुविचार")
											|| title.equalsIgnoreCase("शुभ रात्रि सन्देश") || title.contains("ശുഭരാത്രി സന്ദേശം")) {
										saveView.setVisibility(View.VISIBLE);
									}
									setTitle(title);
									messageView.setText(msg);
									dateView.setText(added_on);
									imageView.setDefaultImageResId(R.drawable.notification_bg);
									imageView.setImageUrl(imageUrl, VolleyManager.getInstance(NotificationDView.this).getImageLoader());
									// This path never hides the image view, so an empty img leaves
									// the notification_bg default in place.
									static_methods.toggleImageFit(imageView, static_methods.dpToPx(appContext, 200));
								}
							}
						} catch (JSONException e) {
							// A JSON error is only logged, so a reply that fails before the
							// success check leaves the progress bar showing.
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure hides both share controls, stops the refresh spinner
						// and shows a toast.
						progressBar.setVisibility(View.GONE);
						shareButton.setVisibility(View.GONE);
						shareView.setVisibility(View.GONE);
						swipeRefresh.setRefreshing(false);
						Toast.makeText(NotificationDView.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map getParams() {
				Map params = new HashMap();
				params.put("pId", id);
				params.put("auth", "AUTH_KEY_PLACEHOLDER");

				return params;
			}
		};
		// Uses a 10-second initial timeout with Volley's default retry count and backoff
		// multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Requests go through VolleyManager2's queue, while images load through VolleyManager's
		// image loader.
		VolleyManager2.getInstance(this).addToRequestQueue(stringRequest);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String lang = static_methods.getPref(this, "language", "en").toLowerCase();
		static_methods.createLocaleContext(this, lang);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_dview);

		MobileAds.initialize(this);
		// The interstitial is requested at start-up so that later save and share-icon taps can
		// find a loaded ad.
		loadInterstitialAd();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0);
		}
		appContext = this;
		static_methods.checkMandatoryUpdate(this);
		activity = this;
		quoteDb = new DatabaseHelper(activity);
		// This field defaults to ML, unlike the en default used for the locale; showFeedbackDialog
		// checks it only for HI.
		language = static_methods.getPref(appContext, "language", "ML");
		setTitle(R.string.noti);
		notificationsUrl = static_methods.getApiUrl(appContext) + "notifications.php";
		seenByView = findViewById(R.id.dview_seen_by);
		detailLayout = findViewById(R.id.detailed_view);
		saveView = findViewById(R.id.save_it);
		saveView.setVisibility(View.GONE);
		shareView = findViewById(R.id.iv_share);
		imageView = findViewById(R.id.iv_photogallery);
		titleView = findViewById(R.id.not_title);
		dateView = findViewById(R.id.not_dt);
		messageView = findViewById(R.id.not_msg);
		progressBar = findViewById(R.id.progressBar_noti_d);
		swipeRefresh = findViewById(R.id.swiper_notiD);
		bannerAd = findViewById(R.id.bannerAd_two);
		reportButton = findViewById(R.id.tv_report);
		shareButton = findViewById(R.id.tv_share);
		Intent intent = getIntent();
		if (intent != null) {
			// A dNid extra selects the server fetch; without it, every value comes from the n_
			// extras.
			detailId = intent.getStringExtra("dNid");
			if (detailId == null) {
				notificationId = intent.getIntExtra("n_id", 0);
				title = intent.getStringExtra("n_title");
				message = intent.getStringExtra("n_msg");
				date = intent.getStringExtra("n_dt");
				shareable = intent.getIntExtra("n_is_shareable", 1);
				String seen = intent.getStringExtra("n_seen_by");
				imageUrl = intent.getStringExtra("n_img_url");
				// n_seen_by arrives as a string and is parsed, so it must hold a number.
				seenBy = Integer.parseInt(seen);
				seenByView.setText(static_methods.formatCount(seenBy));
				if (shareable == 0) {
					shareButton.setVisibility(View.GONE);
				}
				titleView.setText(title);
				if (title.equalsIgnoreCase("വചനാമൃതം") || title.equalsIgnoreCase("आज का सुविचार")
						|| title.equalsIgnoreCase("शुभ रात्रि सन्देश") || title.contains("ശുഭരാത്രി സന്ദേശം")) {
					saveView.setVisibility(View.VISIBLE);
				}
				setTitle(title);
				messageView.setText(message);
				dateView.setText(date);
				// URLs of four characters or fewer count as no image, and the view is hidden.
				if (imageUrl.length() > 4) {
					imageView.setDefaultImageResId(R.drawable.notification_bg);
					imageView.setImageUrl(imageUrl, VolleyManager.getInstance(this).getImageLoader());
				} else {
					// Disable Image
					imageView.setVisibility(View.GONE);
				}
				progressBar.setVisibility(View.GONE);
			} else {
				noti_direct(detailId);
			}
		}
		//Swipe Refresh
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh re-fetches only notifications opened by id; for those built from
				// extras it just stops the spinner.
				if (detailId != null) {
					noti_direct(detailId);
				} else {
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		//Image expand shrink
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				static_methods.toggleImageFit(imageView, static_methods.dpToPx(appContext, 200 ));
			}
		});
		//Loading Advert
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
		bannerAd.setVisibility(View.VISIBLE);
		// The banner loads a fresh ad each time one is closed.
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAd.loadAd(adRequest);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSharePopup(NotificationDView.this, view, imageUrl, titleView.getText().toString().trim(), messageView.getText().toString().trim());
			}
		});
		// The share icon shows an interstitial before the popup, while shareButton opens the popup
		// directly.
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showInterstitialThen(() -> showSharePopup(
						NotificationDView.this,
						view,
						imageUrl,
						titleView.getText().toString().trim(),
						messageView.getText().toString().trim()));
			}
		});
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFeedbackDialog();
			}
		});

		// Text Long Pressed
		messageView.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning false leaves the long press unconsumed, so the view's own long-click
			// handling still runs after copying.
			@Override
			public boolean onLongClick(View v) {
				copy_notification(appContext, titleView.getText().toString().trim(), messageView.getText().toString().trim());
				return false;
			}
		});
		titleView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copy_notification(appContext, titleView.getText().toString().trim(), messageView.getText().toString().trim());
				return false;
			}
		});
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = titleView.getText().toString().trim();
				String message = messageView.getText().toString().trim();
				String date = dateView.getText().toString().trim();
				String finalMessage = message;
				// Text after a 24-underscore separator is dropped before saving: a message of
				// quote text, separator and credit line stores only the quote text.
				if (message.contains("________________________")) {
					String[] parts = message.split("________________________");
					finalMessage = parts[0];
				}
				String finalMessage1 = finalMessage;
				showInterstitialThen(() -> saveQuote(title, finalMessage1.trim(), date));
			}
		});

		seenByView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Swaps the formatted count for the raw number; for example, 1532 becomes "1532
				// Views".
				seenByView.setText(seenBy + " Views");
			}
		});

		loadNativeAd();
		// Handling back button press
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	} // end of onCreate method <-------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.notification_menu, menu);
		// The search and bb_badge items in the inflated menu are hidden on this screen.
		MenuItem reportItem = menu.findItem(R.id.noti_report);
		MenuItem sItem = menu.findItem(R.id.action_search);
		menu.findItem(R.id.bb_badge).setVisible(false).getActionView();
		sItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// The native ad is destroyed before super.onDestroy, so its resources are released with
		// the activity.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// super is called first, but its result is ignored; ids not listed here return false.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.copy_text:
				String titleToCopy = titleView.getText().toString().trim();
				String messageToCopy = messageView.getText().toString().trim();
				copy_notification(this, titleToCopy, messageToCopy);
				return true;
			case R.id.noti_share_text:
				String titleToShare = titleView.getText().toString().trim();
				String messageToShare = messageView.getText().toString().trim();
				share_noti_text(this, titleToShare, messageToShare);
				return true;
			case R.id.saved_quotes:
				startActivity(new Intent(appContext, SavedQuotes.class));
				return true;
			case R.id.noti_report:
				showFeedbackDialog();
				return true;

			default:
				return false;
		}
	}

	@Override
	public  void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item2 = menu.findItem(R.id.copy_text);
		MenuItem item3 = menu.findItem(R.id.noti_share_text);


		String message = messageView.getText().toString().trim();

		// Uses the same 1400-character limit as showSharePopup, so longer messages can be copied
		// but not shared as text.
		if (message.length() > 1400) {
			item3.setVisible(false);

		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up goes through the back dispatcher, so the registered callback's finish and its
		// animation run as well.
		getOnBackPressedDispatcher().onBackPressed();
		return true;
	}

}

/*
 * Manages a single app open ad for the whole process. The application registers for activity
 * callbacks, to remember the activity most recently started while no ad is on screen, and for
 * process lifecycle events, to try showing the ad each time the app comes to the foreground.
 * AppOpenAdManager keeps at most one loaded ad plus loading and showing flags. Activities start a
 * load through loadAd and ask for display through showAdIfAvailable, and a shown or failed ad is
 * discarded so a later loadAd can fetch another.
 */
package com.dorvatix.sangham;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dorvatix.sangham.blood_bank.static_methods;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    public static class AppOpenAdManager {
        /**
         * Non-null means a loaded ad that has not been shown yet. It is cleared after the ad is
         * dismissed or fails to show.
         */
        public AppOpenAd appOpenAd = null;
        /**
         * Set while a load is in flight, so concurrent fetchAd calls do not start a second load.
         */
        public boolean isLoading = false;
        /**
         * True from the show call until dismissal or failure. onActivityStarted uses it to keep
         * currentActivity fixed in the meantime.
         */
        public boolean isShowingAd = false;

        public final boolean isAdAvailable() {

            return appOpenAd != null;
        }

        /**
         * Returns at once if a load is running or an ad is waiting, so repeated calls, such as one
         * per MainActivity onCreate, start at most one load. The ad unit id comes from the
         * app_open_ad string resource.
         */
        public final void fetchAd(Context context) {

            // Already loading, or have an unused ad, no need to fetch another.
            if (isLoading || isAdAvailable()) {
                return;
            }

            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context,
                    context.getString(R.string.app_open_ad),
                    request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            super.onAdLoaded(ad);
                            appOpenAd = ad;
                            isLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load only clears the flag and schedules no retry; the next
                            // fetchAd call tries again.
                            isLoading = false;
                            static_methods.doNothing(loadAdError.getMessage());
                        }
                    }
            );
        }

        public final void showAdWithoutCallback(Activity activity) {
            showAdWithCallback(
                    activity,
                    new MyApplication.AdFlowCallback() {
                        @Override
                        public void onAdFlowFinished() {

                        }
                    }
            );
        }

        /**
         * While an ad is showing, this returns without calling the callback. With no ad loaded, it
         * calls the callback at once. Otherwise the callback runs when the ad is dismissed or
         * fails to show.
         */
        public final void showAdWithCallback(Activity activity, AdFlowCallback callback) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                return;
            }

            // If the app open ad is not yet loaded, only callback.
            if (!isAdAvailable()) {
                callback.onAdFlowFinished();

                return;
            }
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            isShowingAd = false;
                            callback.onAdFlowFinished();
                            // Clearing the reference makes isAdAvailable false, so the same ad is
                            // not shown twice and fetchAd may load a new one.
                            appOpenAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            isShowingAd = false;
                            callback.onAdFlowFinished();
                            appOpenAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
// Called when fullscreen content is shown.
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.

                            super.onAdClicked();
                        }
                    });
            // Set before show, so a foreground event or timer arriving during display returns
            // early instead of showing again.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    public AppOpenAdManager appOpenAdManager;
    /**
     * Target activity for foreground ads. It stays null until the first activity starts.
     */
    public Activity currentActivity;

    public void loadAd(Activity activity) {
        appOpenAdManager.fetchAd(activity);
    }

    public interface AdFlowCallback {
        void onAdFlowFinished();
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(@NonNull final Activity activity, AdFlowCallback callback) {
        // MainActivity's six-second timer calls this, and it shares the manager with the
        // foreground path in onStart. The showing flag keeps the two from overlapping.
        appOpenAdManager.showAdWithCallback(activity, callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
        // Observes the whole process, so onStart below fires when the app as a whole enters the
        // foreground, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appOpenAdManager = new AppOpenAdManager();

    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Activities started while an ad is showing do not replace the remembered one, so
        // currentActivity stays the activity the app was on.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // With no ad loaded, this returns without showing anything, leaving display to
        // MainActivity's timer.
        appOpenAdManager.showAdWithoutCallback(currentActivity);

    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
}

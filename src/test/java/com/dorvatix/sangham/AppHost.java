package com.dorvatix.sangham;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatix.sangham.blood_bank.static_methods;

import app.data.RequestManager;
import app.data.VolleyManager;
import app.data.VolleyManager2;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Does for the tests what Android and the backend would: starts the server stand-in (afresh for each test, on a
 * free port of 127.0.0.1), points the app's base-URL setting at it, and starts Firebase's init provider, which
 * Robolectric leaves out.
 */
public final class AppHost {

    private static BackendServer server;

    private AppHost() {
    }

    public static BackendServer start() {
        try {
            // a fresh store for each test, from the seed; no kept-alive connection may reach a stopped one
            System.setProperty("http.keepAlive", "false");
            if (server != null) server.stop();
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // the app's request singletons keep the first context they get: each test's app gets its own
        if (VolleyManager2.instance != null) VolleyManager2.instance.getRequestQueue().stop();
        if (VolleyManager.instance != null) VolleyManager.instance.getRequestQueue().stop();
        if (RequestManager.instance != null && RequestManager.instance.queue != null) RequestManager.instance.queue.stop();
        VolleyManager2.instance = null;
        VolleyManager.instance = null;
        RequestManager.instance = null;
        static_methods.savePref(RuntimeEnvironment.getApplication(), "base_url", server.baseUrl());
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        return server;
    }

    /** Runs the main looper until the condition holds, while the server answers on its own threads. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The last screen started, after draining the record of started screens. */
    public static Intent lastStarted() {
        Intent last = null, next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = next;
        return last;
    }

    /** What the screen shows: the visible texts of the window, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(" \"")
                .append(activity.getTitle()).append("\"\n");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}

package com.dorvatix.sangham.blood_bank;

import android.content.Context;

public class static_methods {

    public static String getPref(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void savePref(Context context, String key, String value) {
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

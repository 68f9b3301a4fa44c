/*
 * Reads user settings from the private "preferences" SharedPreferences file; Wi-Fi-only
 * downloading stays off until something stores true.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's preferences.
 */
public final class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public boolean isDownloadWifiOnly() {
        return preferences.getBoolean("download_wifi_only", false);
    }
}

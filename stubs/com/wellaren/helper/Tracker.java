/*
 * Stand-in for the analytics tracker, which is not rebuilt here: track(screen) records the screen
 * name in the log under the tag "Tracker".
 */
package com.wellaren.helper;

import android.util.Log;

public final class Tracker {
    public void track(String screenName) {
        Log.i("Tracker", "Screen: " + screenName);
    }
}

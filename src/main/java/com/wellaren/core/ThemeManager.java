/*
 * Wraps the config's Theme to answer dark or light, and colours action bars with its
 * ActionBarBgColor.
 */
package com.wellaren.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;

import com.wellaren.helper.ExceptionLogger;

/**
 * The app's current theme: the theme of the config, and whether it is dark or light.
 */
public final class ThemeManager {
    public enum Theme {
        Dark, Light
    }

    /**
     * This is the same object as ConfigManager.theme, not a copy.
     */
    public final ConfigManager.Theme currentTheme;

    public ThemeManager(ConfigManager.Theme currentTheme) {
        this.currentTheme = currentTheme;
    }

    public Theme getTheme() {
        // The check is case-sensitive: only exactly "DARK" is dark, and "dark" gives Light.
        // Comparing from the literal keeps a null value from throwing and gives Light too.
        return "DARK".equals(currentTheme.PrimaryBgColor) ? Theme.Dark : Theme.Light;
    }

    /** Paints the action bar with the theme's ActionBarBgColor; a colour that doesn't parse is logged and the bar stays. */
    public void paintActionBar(ActionBar actionBar) {
        try {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(currentTheme.ActionBarBgColor)));
        } catch (IllegalArgumentException ex) {
            ExceptionLogger.log(ex);
        }
    }
}

package com.wellaren.core;

/**
 * The app's current theme: the theme of the config, and whether it is dark or light.
 */
public final class ThemeManager {
    public enum Theme {
        Dark, Light
    }

    public final ConfigManager.Theme currentTheme;

    public ThemeManager(ConfigManager.Theme currentTheme) {
        this.currentTheme = currentTheme;
    }

    public Theme getTheme() {
        return "DARK".equals(currentTheme.PrimaryBgColor) ? Theme.Dark : Theme.Light;
    }
}

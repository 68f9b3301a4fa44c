/*
 * Parses the theme and each module's settings from the config JSON once, at construction. A
 * missing theme, colour, modules array, settings object or guid throws JSONException.
 */
package com.wellaren.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's config: its theme and the settings of each module, by the module's guid.
 */
public final class ConfigManager {
	public final Theme theme = new Theme();
	/**
	 * Keyed by guid; a later module with the same guid replaces the earlier one.
	 */
	private final Map<String, ModuleConfig> moduleConfigs = new HashMap<String, ModuleConfig>();

	public ConfigManager(JSONObject config) throws JSONException {
		JSONObject themeJson = config.getJSONObject("theme");
		theme.PrimaryBgColor = themeJson.getString("PrimaryBgColor");
		theme.ActionBarBgColor = themeJson.getString("ActionBarBgColor");
		JSONArray modules = config.getJSONArray("modules");
		for (int i = 0; i < modules.length(); i++) {
			JSONObject settings = modules.getJSONObject(i).getJSONObject("settings");
			ModuleConfig moduleConfig = new ModuleConfig();
			// IsShowAd is false and ForumUrl null when the settings leave them out.
			moduleConfig.IsShowAd = settings.optBoolean("IsShowAd");
			moduleConfig.ForumUrl = settings.optString("ForumUrl", null);
			moduleConfigs.put(modules.getJSONObject(i).getString("guid"), moduleConfig);
		}
	}

	/**
	 * Returns null for a guid the config lacks.
	 */
	public ModuleConfig getModuleConfig(String guid) {
		return moduleConfigs.get(guid);
	}

	public static final class Theme {
		/** "DARK" for the dark theme, anything else for the light one. */
		public String PrimaryBgColor;
		/** The action bar's colour, as Color.parseColor reads it. */
		public String ActionBarBgColor;
	}

	/**
	 * Holds one module's settings; ForumManager builds its request addresses from ForumUrl.
	 */
	public static final class ModuleConfig {
		public boolean IsShowAd;
		public String ForumUrl;
	}
}

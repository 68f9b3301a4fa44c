/*
 * Keeps each forum module's user name and password in the private "forum_accounts"
 * SharedPreferences, one key pair per module id.
 */
package com.wellaren.manager.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ModuleItem;

/**
 * The user name and password stored for each forum module; null clears them.
 */
public final class ForumAccountStore {
	private final SharedPreferences preferences;

	public ForumAccountStore(Context context) {
		preferences = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
	}

	public String getUserName(ModuleItem account) {
		// Keys carry the module id, so module 42 uses "user_name_42" and "password_42". The
		// getters return null when nothing was stored.
		return preferences.getString("user_name_" + account.moduleId, null);
	}

	public String getPassword(ModuleItem account) {
		return preferences.getString("password_" + account.moduleId, null);
	}

	public void setUserName(ModuleItem account, String userName) {
		// apply updates memory at once and writes to disk in the background.
		preferences.edit().putString("user_name_" + account.moduleId, userName).apply();
	}

	public void setPassword(ModuleItem account, String password) {
		preferences.edit().putString("password_" + account.moduleId, password).apply();
	}
}

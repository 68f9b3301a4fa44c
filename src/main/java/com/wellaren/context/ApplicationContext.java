/*
 * Builds every shared manager once at process start and keeps them in public fields that the
 * screens reach by casting getApplicationContext(). ConfigManager and ModuleManager come from the
 * raw config first, because ThemeManager and ForumManager are built from them afterwards.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.ca.imm.guide.arrima.R;
import com.wellaren.core.ConfigManager;
import com.wellaren.core.ThemeManager;
import com.wellaren.helper.Tracker;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleManager;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.forum.ForumAccountStore;
import com.wellaren.manager.forum.ForumManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: creates the app's managers from its config file (res/raw/config.json).
 */
public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ThemeManager themeManager;
	public ForumManager forumManager;
	public ForumAccountStore forumAccountStore;
	public ModuleManager moduleManager;
	public String userAgent;
	public FileManager fileManager;
	public Preferences preferences;
	public Tracker tracker;
	public MediaManager mediaManager;

	@Override
	public void onCreate() {
		super.onCreate();
		try (InputStream in = getResources().openRawResource(R.raw.config); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// file as one token. An empty file makes it throw NoSuchElementException, which the
			// catch below does not take.
			JSONObject config = new JSONObject(scanner.useDelimiter("\\A").next());
			configManager = new ConfigManager(config);
			moduleManager = new ModuleManager(config.getJSONArray("modules"));
		} catch (IOException | JSONException ex) {
			// Every screen needs these managers, so a config that won't read or parse stops the
			// app rather than leaving the fields null.
			throw new IllegalStateException("The app's config can't be read", ex);
		}
		themeManager = new ThemeManager(configManager.theme);
		forumManager = new ForumManager(configManager, moduleManager);
		forumAccountStore = new ForumAccountStore(this);
		userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") " + getPackageName();
		// The folder is the app name under the public Downloads directory; it is not created here
		// but by FileManager.prepareDownloadFolder.
		fileManager = new FileManager(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name)));
		preferences = new Preferences(this);
		tracker = new Tracker();
		mediaManager = new MediaManager();
	}

	/**
	 * The screens start activities from this context, which has no task of its own: each goes to a
	 * new task, as Android requires of a context outside an activity.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

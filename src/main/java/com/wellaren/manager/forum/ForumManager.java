/*
 * Every request goes through call, which builds the address from the module's ForumUrl, attaches
 * the session once a cookie is held, and keeps any new cookie. The public methods then read the
 * reply's success, message and data. getModule keeps one ModuleItem per id and marks it current,
 * so login needs a prior getModule for its module. Each network call blocks until the reply
 * arrives, so Android requires it off the main thread.
 */
package com.wellaren.manager.forum;

import android.text.TextUtils;

import com.wellaren.core.ConfigManager;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.entity.forum.ForumUser;
import com.wellaren.entity.forum.ModuleItem;
import com.wellaren.helper.ExceptionLogger;
import com.wellaren.manager.ModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum server of each forum module, at the ForumUrl of the module's settings, and keeps
 * the session of the signed-in user (its cookie and token).
 */
public final class ForumManager {
	/**
	 * Holds only the name=value part of the most recent Set-Cookie; its presence decides whether
	 * requests carry a session.
	 */
	public volatile String sessionCookie;
	/**
	 * Set by a successful login and sent as X-Forum-Token alongside the cookie.
	 */
	public volatile String sessionToken;

	private final ConfigManager configManager;
	private final ModuleManager moduleManager;
	private final Map<Long, ModuleItem> modules = new HashMap<Long, ModuleItem>();
	/** The module last asked for, whose forum login signs in to. */
	private volatile ModuleItem current;

	public ForumManager(ConfigManager configManager, ModuleManager moduleManager) {
		this.configManager = configManager;
		this.moduleManager = moduleManager;
	}

	/**
	 * Creates an empty ModuleItem on first use, so an unknown id still yields one; every call also
	 * moves current.
	 */
	public synchronized ModuleItem getModule(long id) {
		ModuleItem module = modules.get(id);
		if (module == null) {
			module = new ModuleItem(id);
			modules.put(id, module);
		}
		current = module;
		return module;
	}

	public boolean isLoggedIn() {
		// Goes by the cookie only, which any reply carrying Set-Cookie sets.
		return sessionCookie != null;
	}

	/** Loads the forum's settings into the module. */
	public void loadConfig(long id) throws IOException, JSONException {
		ServiceResult<Object> result = call(id, "GET", "config", null);
		// A failed reply becomes an IOException carrying the server's message.
		if (!result.success) {
			throw new IOException(result.message);
		}
		JSONObject data = (JSONObject) result.data;
		ForumConfig config = new ForumConfig();
		config.memberListEnabled = data.optString("memberListEnabled");
		config.registrationEnabled = data.optString("registrationEnabled");
		config.guestSearchAllowed = data.optString("guestSearchAllowed");
		config.messageEnabled = data.optString("messageEnabled");
		config.conversationEnabled = data.optString("conversationEnabled");
		config.restricted = data.optString("restricted");
		getModule(id).forumConfig = config;
	}

	/** Signs in to the current module's forum; false when the name or password is missing or wrong. */
	public boolean login(String userName, String password) throws IOException, JSONException {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			return false;
		}
		// The form is URL-encoded, so a password containing & or = arrives whole.
		ServiceResult<Object> result = call(current.moduleId, "POST", "login",
				"user=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		if (result.success) {
			// The cookie comes from call itself; the token comes only from a successful login's
			// data.
			sessionToken = ((JSONObject) result.data).getString("token");
		}
		return result.success;
	}

	/** Loads the signed-in user into the module; the module has no user when the server has none. */
	public void loadUser(long id) throws IOException, JSONException {
		ServiceResult<Object> result = call(id, "GET", "user", null);
		ForumUser user = null;
		// A failed reply clears any earlier user, so isSignedIn turns false.
		if (result.success) {
			JSONObject data = (JSONObject) result.data;
			user = new ForumUser();
			user.userId = data.getLong("userId");
			user.userName = data.getString("userName");
			user.avatarUrl = data.optString("avatarUrl", null);
		}
		getModule(id).user = user;
	}

	/** Ends the session on the server; true when the server ended it. */
	public boolean signOut(long id) {
		try {
			// An empty form still sends a POST body; a network or parse failure counts as not
			// signed out.
			return call(id, "POST", "logout", "").success;
		} catch (IOException | JSONException ex) {
			ExceptionLogger.log(ex);
			return false;
		}
	}

	public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
		ServiceResult<Object> reply = call(id, "GET", "statistics", null);
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = reply.success;
		result.message = reply.message;
		// data stays null when the reply has none, even on success.
		if (reply.data instanceof JSONObject) {
			JSONObject data = (JSONObject) reply.data;
			result.data = new ForumStatistics();
			result.data.totalThreads = number(data, "totalThreads");
			result.data.totalPosts = number(data, "totalPosts");
			result.data.totalMembers = number(data, "totalMembers");
			result.data.activeMembers = number(data, "activeMembers");
			result.data.totalOnline = number(data, "totalOnline");
			result.data.guestOnline = number(data, "guestOnline");
		}
		return result;
	}

	private static Long number(JSONObject data, String name) throws JSONException {
		// isNull is true for a missing key as well as for a JSON null.
		return data.isNull(name) ? null : data.getLong(name);
	}

	/** Sends a request to the module's forum, with the session when there is one, and reads the reply. */
	private ServiceResult<Object> call(long id, String method, String path, String form) throws IOException, JSONException {
		// The module must exist in ModuleManager and its guid in the config, or this throws.
		String forumUrl = configManager.getModuleConfig(moduleManager.getModule(id).getGuid()).ForumUrl;
		// ForumUrl must end in a slash: "F/" plus "api/config" gives "F/api/config".
		HttpURLConnection connection = (HttpURLConnection) new URL(forumUrl + "api/" + path).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod(method);
			if (sessionCookie != null) {
				connection.setRequestProperty("Cookie", sessionCookie);
				connection.setRequestProperty("X-Forum-Token", sessionToken);
			}
			// A null form sends no body; a non-null one, even empty, makes the request carry one.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			// Reading a header makes the connection send the request, so the body must be written
			// before this line.
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Keeps only name=value: "sid=1; Path=/" becomes "sid=1".
				sessionCookie = cookie.split(";", 2)[0];
			}
			JSONObject reply;
			// An error status makes getInputStream throw IOException, so such replies never reach
			// the parsing below.
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				reply = new JSONObject(scanner.useDelimiter("\\A").next());
			}
			ServiceResult<Object> result = new ServiceResult<Object>();
			result.success = reply.getBoolean("success");
			result.message = reply.isNull("message") ? null : reply.getString("message");
			result.data = reply.isNull("data") ? null : reply.get("data");
			return result;
		} finally {
			connection.disconnect();
		}
	}
}

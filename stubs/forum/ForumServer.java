/*
 * Stand-in for the forum's server, which can't be had here: a small HTTP server on loopback (plain JDK)
 * that answers the app's forum requests from its data file (forum-data.properties beside this file):
 * the forum settings, sign-in (checks the password and opens a session: a cookie and a token), the
 * signed-in user, sign-out (ends the session) and statistics counted from its data and open sessions.
 * Every reply is JSON {"success":..,"message":..,"data":..}.
 * Run: java -cp target/classes forum.ForumServer [PORT [DATA-FILE]] (port 8765 by default).
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private static final String SESSION_COOKIE = "forum_session";
	private static final long GUEST_ONLINE_MILLIS = 15 * 60 * 1000;

	private final Properties data;
	private final byte[] avatar;
	private final HttpServer server;
	/** Open sessions by id: the member's id and the session's token. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	/** When each guest address was last seen. */
	private final Map<String, Long> guests = new ConcurrentHashMap<String, Long>();

	public ForumServer(Path dataFile, int port) throws IOException {
		data = new Properties();
		try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		avatar = Files.readAllBytes(dataFile.resolveSibling("avatar.png"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/forum/forum-data.properties");
		System.out.println("Forum stand-in at " + new ForumServer(dataFile, port).url());
	}

	/** The forum URL that the app's config names. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** The data, which a caller may change while the server runs. */
	public Properties data() {
		return data;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String sessionId = session(exchange);
			if (sessionId == null) {
				guests.put(exchange.getRemoteAddress().getAddress().getHostAddress(), System.currentTimeMillis());
			}
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/api/config")) {
				Map<String, Object> config = new LinkedHashMap<String, Object>();
				for (String name : data.stringPropertyNames()) {
					if (name.startsWith("settings.")) {
						config.put(name.substring("settings.".length()), data.getProperty(name));
					}
				}
				reply(exchange, true, null, config);
			} else if (path.equals("/api/login") && exchange.getRequestMethod().equals("POST")) {
				login(exchange);
			} else if (path.equals("/api/user")) {
				if (sessionId == null) {
					reply(exchange, false, "Not signed in", null);
				} else {
					String memberId = sessions.get(sessionId)[0];
					Map<String, Object> user = new LinkedHashMap<String, Object>();
					user.put("userId", Long.valueOf(memberId));
					user.put("userName", data.getProperty("member." + memberId + ".name"));
					user.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + memberId + ".png");
					reply(exchange, true, null, user);
				}
			} else if (path.equals("/api/logout") && exchange.getRequestMethod().equals("POST")) {
				boolean ended = sessionId != null && sessions.remove(sessionId) != null;
				reply(exchange, ended, ended ? null : "Not signed in", null);
			} else if (path.equals("/api/statistics")) {
				if (!"1".equals(data.getProperty("statistics.enabled"))) {
					reply(exchange, false, "Statistics are not available", null);
				} else {
					reply(exchange, true, null, statistics());
				}
			} else if (path.startsWith("/avatar/")) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				send(exchange, 200, avatar);
			} else {
				reply(exchange, false, "Not found: " + path, null);
			}
		} catch (RuntimeException ex) {
			reply(exchange, false, "Server error: " + ex, null);
		}
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts.length == 2) {
					form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
				}
			}
		}
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("member.") && name.endsWith(".name") && data.getProperty(name).equals(form.get("user"))) {
				String memberId = name.substring("member.".length(), name.length() - ".name".length());
				if (data.getProperty("member." + memberId + ".password").equals(form.get("password"))) {
					String sessionId = UUID.randomUUID().toString();
					String token = UUID.randomUUID().toString();
					sessions.put(sessionId, new String[] {memberId, token});
					exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/; HttpOnly");
					reply(exchange, true, null, java.util.Collections.singletonMap("token", token));
					return;
				}
			}
		}
		reply(exchange, false, "Wrong user name or password", null);
	}

	/** The id of the request's open session, when its cookie and token match one. */
	private String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String cookie : cookies.split(";\\s*")) {
			if (cookie.startsWith(SESSION_COOKIE + "=")) {
				String sessionId = cookie.substring(SESSION_COOKIE.length() + 1);
				String[] session = sessions.get(sessionId);
				if (session != null && session[1].equals(exchange.getRequestHeaders().getFirst("X-Forum-Token"))) {
					return sessionId;
				}
			}
		}
		return null;
	}

	private Map<String, Object> statistics() {
		long threads = 0;
		long posts = 0;
		long members = 0;
		Set<String> activeMembers = new HashSet<String>();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("thread.")) {
				threads++;
			} else if (name.startsWith("post.")) {
				posts++;
				activeMembers.add(data.getProperty(name).split("\\|")[1]);
			} else if (name.startsWith("member.") && name.endsWith(".name")) {
				members++;
			}
		}
		long now = System.currentTimeMillis();
		guests.values().removeIf(seen -> now - seen > GUEST_ONLINE_MILLIS);
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		all.put("totalThreads", threads);
		all.put("totalPosts", posts);
		all.put("totalMembers", members);
		all.put("activeMembers", (long) activeMembers.size());
		all.put("totalOnline", (long) (sessions.size() + guests.size()));
		all.put("guestOnline", (long) guests.size());
		List<String> published = Arrays.asList(data.getProperty("statistics.published", "").split(","));
		all.keySet().retainAll(published);
		return all;
	}

	private void reply(HttpExchange exchange, boolean success, String message, Object value) throws IOException {
		StringBuilder json = new StringBuilder("{\"success\":").append(success).append(",\"message\":");
		json(json, message);
		json.append(",\"data\":");
		json(json, value);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void json(StringBuilder json, Object value) {
		if (value instanceof String) {
			json.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < 0x20) {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		} else if (value instanceof Map) {
			json.append('{');
			String separator = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				json.append(separator);
				json(json, entry.getKey());
				json.append(':');
				json(json, entry.getValue());
				separator = ",";
			}
			json.append('}');
		} else {
			json.append(value);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

/*
 * Stand-in for Twitter's API server (an outside service, not reachable here). The real twitter4j
 * talks to it over HTTP on loopback because twitter4j.properties on the class path names its URLs;
 * this server reads its address and paths from the same file. It signs one local user in at once
 * (the sign-in page redirects straight to the callback with a verifier), keeps that user's tweets
 * in memory, newest first, and refuses a tweet that repeats one of them, as Twitter does. It does
 * not check consumer keys or signatures. The host's part: setTweets, the tweets the user already had.
 */
package twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterServer {
	private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
	private static boolean started;
	private static URI rest;
	private static Properties settings;
	// Only the server's one dispatcher thread touches these.
	private static final Map<String, String> callbacks = new HashMap<>();
	private static final Map<String, String> verifiers = new HashMap<>();
	private static final Set<String> signedIn = new HashSet<>();
	private static final List<String> texts = new ArrayList<>();
	private static final List<String> statuses = new ArrayList<>();
	private static long lastId;

	private TwitterServer() {
	}

	public static void main(String[] args) {
		start();
		System.out.println("Twitter stand-in at " + rest);
	}

	/** Serves on the address in twitter4j.properties; a second call, or a second class loader of this JVM, finds it running. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try (InputStream in = TwitterServer.class.getResourceAsStream("/twitter4j.properties")) {
			settings = new Properties();
			settings.load(in);
			rest = URI.create(settings.getProperty("restBaseURL"));
			HttpServer server = HttpServer.create(new InetSocketAddress(rest.getHost(), rest.getPort()), 0);
			server.createContext("/", TwitterServer::handle);
			server.start();
		} catch (BindException e) {
			// Already served: by another Robolectric sandbox's copy of this class, or by a lone run.
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		started = true;
	}

	/** The host's part: replaces the local user's tweets with these, oldest first. */
	public static void setTweets(String... oldestFirst) throws IOException {
		start();
		HttpURLConnection post = (HttpURLConnection) new URL(rest.resolve("/host/tweets").toString()).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(String.join("\n", oldestFirst).getBytes(StandardCharsets.UTF_8));
		}
		if (post.getResponseCode() != 200) {
			throw new IOException("setTweets: " + post.getResponseCode());
		}
	}

	private static String path(String key) {
		return URI.create(settings.getProperty(key)).getPath();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(body, params);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher header = TOKEN.matcher(authorization == null ? "" : authorization);
		String token = header.find() ? URLDecoder.decode(header.group(1), StandardCharsets.UTF_8) : null;

		if (path.equals(path("oauth.requestTokenURL"))) {
			if (params.get("oauth_callback") == null) {
				answer(exchange, 401, "text/plain", "Callback URL not approved for this client application");
				return;
			}
			String requestToken = newToken();
			callbacks.put(requestToken, params.get("oauth_callback"));
			answer(exchange, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
		} else if (path.equals(path("oauth.authorizationURL")) || path.equals(path("oauth.authenticationURL"))) {
			String requestToken = params.get("oauth_token");
			if (!callbacks.containsKey(requestToken)) {
				answer(exchange, 401, "text/plain", "Invalid request token.");
				return;
			}
			String verifier = newToken();
			verifiers.put(requestToken, verifier);
			exchange.getResponseHeaders().set("Location", callbacks.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
			answer(exchange, 302, "text/plain", "Signed in; redirecting to the application.");
		} else if (path.equals(path("oauth.accessTokenURL"))) {
			String verifier = verifiers.get(token);
			if (verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
				answer(exchange, 401, "text/plain", "Error processing your OAuth request: Invalid oauth_verifier parameter");
				return;
			}
			callbacks.remove(token);
			verifiers.remove(token);
			String accessToken = newToken();
			signedIn.add(accessToken);
			answer(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken() + "&screen_name=localuser");
		} else if (path.equals("/host/tweets")) {
			texts.clear();
			statuses.clear();
			for (String text : body.isEmpty() ? new String[0] : body.split("\n")) {
				add(text);
			}
			answer(exchange, 200, "text/plain", "ok");
		} else if (!path.startsWith(rest.getPath())) {
			answer(exchange, 404, "application/json", error(34, "Sorry, that page does not exist"));
		} else if (!signedIn.contains(token)) {
			answer(exchange, 401, "application/json", error(89, "Invalid or expired token"));
		} else if (path.equals(rest.getPath() + "statuses/user_timeline.json")) {
			answer(exchange, 200, "application/json", "[" + String.join(",", statuses) + "]");
		} else if (path.equals(rest.getPath() + "statuses/update.json")) {
			String text = params.get("status");
			if (text == null) {
				answer(exchange, 400, "application/json", error(38, "status parameter is missing"));
			} else if (texts.contains(text)) {
				answer(exchange, 403, "application/json", error(187, "Status is a duplicate."));
			} else {
				answer(exchange, 200, "application/json", add(text));
			}
		} else {
			answer(exchange, 404, "application/json", error(34, "Sorry, that page does not exist"));
		}
	}

	/** Adds a tweet at the head of the timeline and gives back its status object. */
	private static String add(String text) {
		SimpleDateFormat twitterDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		twitterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		lastId++;
		String status = "{\"id\":" + lastId + ",\"id_str\":\"" + lastId + "\",\"text\":\"" + escape(text)
				+ "\",\"created_at\":\"" + twitterDate.format(new Date()) + "\"}";
		texts.add(0, text);
		statuses.add(0, status);
		return status;
	}

	/** JSON string escaping, with &, < and > as HTML entities the way Twitter sends text. */
	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
			}
		}
		return out.toString();
	}

	private static String error(int code, String message) {
		return "{\"errors\":[{\"message\":\"" + message + "\",\"code\":" + code + "}]}";
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void answer(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

// Stands in for the app's real server, which can't be had: a small HTTP server (JDK HttpServer + Gson) that
// answers the app's calls under /us/app/, /us/com/ and /us/mp/ from an in-memory store seeded from seed.json.
package com.ralleria.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tests: {@code StubServer s = StubServer.start(0);} then point the app at {@code s.url()} (system property
 * api.url), {@code s.reset()} between tests to go back to the seed data, {@code s.stop()} at the end.
 * Run: {@code mvn -q test-compile exec:java@server -Dport=8080}.
 */
public final class StubServer {

	private static final Pattern PATH = Pattern.compile("^/us/(?:app|com|mp)/(.+)$");
	private static final Pattern ACTION = Pattern.compile("^([A-Za-z-]+)!([A-Za-z]+)\\.action$");

	private final Store store = new Store();
	private final Api api = new Api(store);
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private StubServer(int port) throws IOException {
		store.reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on this port (0 = a free one). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot listen on port " + port, e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public String url() { return "http://127.0.0.1:" + port(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Forgets every change: the store holds the seed data again. */
	public void reset() {
		synchronized (store) { store.reset(); }
	}

	/** The text of the last message the server sent to this mobile number (its verification codes), or null. */
	public String lastText(String mobile) {
		synchronized (store) {
			String text = null;
			for (JsonObject m : store.table("sms")) if (Store.s(m, "mobile").equals(mobile)) text = Store.s(m, "text");
			return text;
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		System.out.println("stub server listening on " + s.url() + " (users admin/admin123, zhangsan/123456, lisi/123456)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Matcher path = PATH.matcher(ex.getRequestURI().getRawPath());
			String action = path.matches() ? URLDecoder.decode(path.group(1), "UTF-8") : "";
			Api.Req r = request(ex);
			if (action.equals("file.action")) {
				file(ex, r.get("keyId"));
				return;
			}
			if (action.matches("[\\w.-]+\\.(xml|apk)")) {
				data(ex, action);
				return;
			}
			Matcher m = ACTION.matcher(action);
			boolean login = action.equals("login.action") || action.equals("users!login.action");
			boolean register = action.equals("account/register.action");
			if (!login && !register && !m.matches()) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no such page: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonElement data;
			synchronized (store) {
				try {
					if (login) {
						data = api.login(r);
					} else if (register) {
						data = api.register(r);
					} else {
						r.me = api.check(r.get("u"), r.get("digest"), "请先登录");
						data = api.call(m.group(1), m.group(2), r);
					}
					answer(ex, 1, r.msg, data);
				} catch (Api.Refuse e) {
					answer(ex, 100, e.getMessage(), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer(ex, 100, "服务器错误：" + e, null);
		}
	}

	private void answer(HttpExchange ex, int code, String message, JsonElement data) throws IOException {
		JsonObject result = new JsonObject(), body = new JsonObject();
		result.addProperty("errorCode", code);
		result.addProperty("errorMessage", message == null ? "" : message);
		body.add("result", result);
		// a refusal still carries a data object: the app's parsers attach the result to it
		body.add("data", data != null ? data : code == 1 ? JsonNull.INSTANCE : new JsonObject());
		send(ex, 200, "application/json; charset=UTF-8", new GsonBuilder().serializeNulls().create().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex, String key) throws IOException {
		byte[] data;
		String name;
		synchronized (store) {
			data = store.files.get(key);
			name = store.fileNames.get(key);
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=UTF-8", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		send(ex, 200, type == null ? "application/octet-stream" : type, data);
	}

	/** A file of the data folder (the update description, the app it names), fetched like file.action without a login. */
	private void data(HttpExchange ex, String name) throws IOException {
		byte[] data = Store.dataFile(name);
		if (data == null) {
			send(ex, 404, "text/plain; charset=UTF-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, name.endsWith(".xml") ? "text/xml; charset=UTF-8" : "application/vnd.android.package-archive", data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- request parsing

	/** Query string, url-encoded or multipart body, and the Retrofit services' headers u / digest. */
	private static Api.Req request(HttpExchange ex) throws IOException {
		Api.Req r = new Api.Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (b.find()) multipart(r, body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		} else if (body.length > 0) {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		for (String h : new String[] {"u", "digest"}) {
			String v = ex.getRequestHeaders().getFirst(h);
			if (v != null && r.get(h).isEmpty()) r.p.put(h, v);
		}
		return r;
	}

	private static void form(Api.Req r, String text) throws IOException {
		if (text == null) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(Api.Req r, byte[] body, byte[] delim) {
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), content);
					r.fileNames.put(name.group(1), file.group(1));
				} else {
					r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}

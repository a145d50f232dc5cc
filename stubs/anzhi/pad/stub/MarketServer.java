/*
 * Stand-in for the market server, which can't be had here. It answers every KEY the client sends,
 * from the data file market-data.json beside it, and serves the files
 * its answers name.
 *
 * Transport (the client's HttpRequestManager follows it): the client POSTs the request JSON
 * (UTF-8) to API_PATH and gets the answer JSON (KEY, CODE and the KEY's fields) in the body, with
 * HTTP 200. The session that PAD_LOGIN_NEW hands out comes back in the X-Session-Id header; a
 * request without a valid one gets HTTP 403, except the KEYs in OPEN. Files are plain GETs:
 * /file/<name> (whole APK or bsdiff patch), /part/<i>/<name> (PART_SIZE slices), both with
 * Range/206; /img/<kind>/<name>.png (solid placeholders); /page/<name> (about, terms, conn-test).
 * A test starts it with MarketServer.start(0) and sets apiUrl() as the app's API address.
 */
package anzhi.pad.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;

public class MarketServer {

	public static final String API_PATH = "/market/api";
	/** Read relative to the working directory, which is the project root under Maven. */
	public static final File DATA_FILE = new File("stubs/anzhi/pad/stub/market-data.json");
	/** KEYs answered without a session: sign-in itself and those whose request class has shouldCache() false. */
	private static final List<String> OPEN = Arrays.asList("PAD_LOGIN_NEW", "PAD_REGISTER",
			"PAD_RECOVER_PASSWORD", "PAD_GET_CONFIG");
	/** The private half of the project's key pair (RsaEncryptor holds the public one). */
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANj9rNnokQJ0/sdn"
			+ "EzOUhYvIXM2zdfxAJqsqsLXI8JxjuzUPPRiJ/GjG/udS3NpoZsAL8oY8HbpFPRyY"
			+ "YpUl9jcY2jm1dj9d5QDLKDVQohaI/aFRoVwdLO9d/Qpwrlfx3Oz/kdrcrpyosDyJ"
			+ "FE0wyHAV+80RIb8u6KBhiyA9MgH9AgMBAAECgYAMcwFnvyAStAOqDQ/c9bhzvJsW"
			+ "ciViw4t0Zo6c31punoovESDAN6pzmHcnbmmdXkAG5KiVav2Jok9PRK7jP7pQc824"
			+ "sAkGyAxOJEc0jvq38jHQH+x7H5xPtwxZwjJsSVKpdY9QTFpboyStGXUamMQnXYko"
			+ "b/4pO0g3tQT6ZI6jQQJBAP4JE22mXCSmWidadaC+LtZkExV1REhkIuND73aVx0Xw"
			+ "wheFsFHmlMphUn7VVC5rRjdJlSjRkv9oqQk5mvAJDWcCQQDaq0LBtDB+wPPx36qR"
			+ "b/YRzJkCqsvXi9ck7m3eCFP0+zqv5IzhNGxCghkCeG7OKN1/4tU97Gmi36BiWS+u"
			+ "lnL7AkAs4fefyOPAye9lwpLDyrZFxLqmcOiWjbKoSql1XzMtBUOVmlYzsjSZqSZF"
			+ "KHXOGb/3JrYG1zhMjfZHnfjk7gSDAkEAtAxT2T7Ot2+U7VFnFn2DtUArtMCBOyeP"
			+ "rH8Nw8ZDqvG5bt7XCQ+rHFAW26viQKnxR720K1qf2FYdrx0UX8LNRQJARRVVT7Fa"
			+ "NwllAQyJWEOZurC8mCrX6McNsUnZyI2sTxI5lCvnUaqpz3VEJPMpMFntp4h8EbdP"
			+ "VT2Pv2DN5dzATg==";
	/** APKs and patches built once per JVM: file name -> file. */
	private static final Map<String, File> BUILT = new ConcurrentHashMap<String, File>();
	private static File buildDir;

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final JSONObject data;
	private final List<JSONObject> apps = new ArrayList<JSONObject>();
	private final Map<Long, JSONObject> byId = new HashMap<Long, JSONObject>();
	private final Map<String, JSONObject> byPkg = new HashMap<String, JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> threads = new ArrayList<JSONObject>();
	private final List<JSONObject> accounts = new ArrayList<JSONObject>();
	private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Session id -> user name ("" for a guest). */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** KEY -> the session the last request with that KEY carried. */
	private final Map<String, String> lastSessions = new ConcurrentHashMap<String, String>();
	private final Map<String, String> md5s = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final int partSize;
	private int serials;

	private MarketServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
		partSize = data.getInt("partSize");
		JSONArray list = data.getJSONArray("apps");
		for (int i = 0; i < list.length(); i++) {
			JSONObject app = list.getJSONObject(i);
			apps.add(app);
			byId.put(app.getLong("id"), app);
			byPkg.put(app.getString("pkg"), app);
		}
		list = data.getJSONArray("comments");
		for (int i = 0; i < list.length(); i++) {
			comments.add(list.getJSONObject(i).put("id", i + 1));
		}
		list = data.getJSONArray("messages");
		for (int i = 0; i < list.length(); i++) {
			threads.add(list.getJSONObject(i));
		}
		buildFiles();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "market-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the stand-in on 127.0.0.1 at the given port, 0 for a free one. */
	public static MarketServer start(int port) throws IOException {
		try {
			return new MarketServer(port);
		} catch (JSONException e) {
			throw new IOException("bad " + DATA_FILE, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address to set as the app's API address. */
	public String apiUrl() {
		return base + API_PATH;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Every request JSON received, batch sub-requests after their batch, in order. */
	public List<JSONObject> received() {
		synchronized (received) {
			return new ArrayList<JSONObject>(received);
		}
	}

	/** The requests received with the given KEY, in order. */
	public List<JSONObject> received(String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject req : received()) {
			if (key.equals(req.optString("KEY"))) {
				out.add(req);
			}
		}
		return out;
	}

	/** The stored comments of an app: {id, app, user, rating, time, content, ver}. */
	public synchronized List<JSONObject> comments(long appId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (c.optLong("app") == appId) {
				out.add(c);
			}
		}
		return out;
	}

	/** The feedback threads: {id, title, kind, date, main, contact, read, entries}. */
	public synchronized List<JSONObject> threads() {
		return new ArrayList<JSONObject>(threads);
	}

	/** The market team answers a feedback thread: a reply the client has not read yet. */
	public synchronized void answer(String id, String text) throws JSONException {
		thread(id).getJSONArray("entries").put(new JSONArray().put(text).put("Market team").put(now()).put(1));
	}

	/** The session the last request with the given KEY carried, null if none. */
	public String session(String key) {
		return lastSessions.get(key);
	}

	/** The user name a session was handed to ("" for a guest), null if unknown. */
	public String user(String session) {
		return session == null ? null : sessions.get(session);
	}

	/** Registered accounts: {user, PWF, BWE, EMAIL}, the encrypted values as they came. */
	public synchronized List<JSONObject> accounts() {
		return new ArrayList<JSONObject>(accounts);
	}

	/** The MD5 (lower-case hex) of a served file, e.g. "com.example.quicknotes-3.apk". */
	public String md5(String fileName) {
		return md5s.get(fileName);
	}

	/** The data the stand-in answers from: a test may change it, and puts it back. */
	public JSONObject data() {
		return data;
	}

	/** The file behind a served file name. */
	public File file(String fileName) {
		return BUILT.get(fileName);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals(API_PATH) && "POST".equals(ex.getRequestMethod())) {
				api(ex);
			} else if (path.startsWith("/file/") && BUILT.containsKey(path.substring(6))) {
				File f = BUILT.get(path.substring(6));
				serve(ex, f, 0, f.length());
			} else if (path.startsWith("/part/")) {
				String[] p = path.substring(6).split("/", 2);
				File f = BUILT.get(p[1]);
				long from = Long.parseLong(p[0]) * partSize;
				if (f == null || from >= f.length()) {
					send(ex, 404, new byte[0], "text/plain");
				} else {
					serve(ex, f, from, Math.min(from + partSize, f.length()));
				}
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, image(path), "image/png");
			} else if (path.equals("/page/conn-test")) {
				send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
			} else if (path.equals("/page/about") || path.equals("/page/terms")) {
				String title = path.endsWith("about") ? "About the market" : "Terms of use";
				send(ex, 200, ("<html><body><h1>" + title + "</h1><p>" + data.getJSONObject("market").getString("name")
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
			} else {
				send(ex, 404, new byte[0], "text/plain");
			}
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex) throws IOException, JSONException {
		JSONObject req;
		try {
			req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(ex, 400, new byte[0], "text/plain");
			return;
		}
		received.add(req);
		String key = req.optString("KEY");
		String session = ex.getRequestHeaders().getFirst("X-Session-Id");
		String user = session == null ? null : sessions.get(session);
		if (session != null) {
			lastSessions.put(key, session);
		}
		if (user == null && !OPEN.contains(key)) {
			send(ex, 403, new byte[0], "text/plain");
			return;
		}
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		send(ex, 200, answer(req, user, ip).toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** The Range headers of the file requests, in order. */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/** Bytes of a file body sent per 20 ms, 0 for all at once (a slow network, for pausing part-way). */
	private volatile int rate;

	/** The Range headers the file requests carried, in order. */
	public List<String> ranges() {
		synchronized (ranges) {
			return new ArrayList<String>(ranges);
		}
	}

	/** Sends file bodies at the given bytes per 20 ms from now on, 0 for all at once. */
	public void setRate(int bytesPer20ms) {
		rate = bytesPer20ms;
	}

	/** Serves bytes [from, to) of a file as one resource, honouring "Range: bytes=a-[b]". */
	private void serve(HttpExchange ex, File f, long from, long to) throws IOException {
		long len = to - from;
		long start = 0;
		long end = len;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			ranges.add(range);
		}
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			start = Long.parseLong(r[0].trim());
			if (r.length > 1 && r[1].trim().length() > 0) {
				end = Math.min(Long.parseLong(r[1].trim()) + 1, len);
			}
			if (start >= len) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, new byte[0], "text/plain");
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (end - 1) + "/" + len);
			status = 206;
		}
		byte[] body = new byte[(int) (end - start)];
		RandomAccessFile in = new RandomAccessFile(f, "r");
		try {
			in.seek(from + start);
			in.readFully(body);
		} finally {
			in.close();
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String type = f.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		int step = rate; // a response keeps the rate it started with
		if (step <= 0 || body.length == 0) {
			send(ex, status, body, type);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		for (int i = 0; i < body.length; i += step) {
			out.write(body, i, Math.min(step, body.length - i));
			out.flush();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		out.close();
	}

	// ---- the KEYs ----

	private JSONObject answer(JSONObject req, String user, String ip) throws JSONException {
		String key = req.optString("KEY");
		JSONObject out = new JSONObject().put("KEY", key).put("CODE", 200);
		out.put("EXPIRED_INTERVAL", data.getInt("expiredInterval"));
		synchronized (this) {
			switch (key) {
				case "PAD_LOGIN_NEW": return login(req, out, ip);
				case "PAD_REGISTER": return register(req, out);
				case "PAD_RECOVER_PASSWORD": return recover(req, out);
				case "PAD_GET_CONFIG": return config(out);
				case "PAD_CONFIG_SYNC":
					return out.put("SYNC_CONFIG_FREQUENCY", data.getJSONObject("sync").getString("frequency"))
							.put("CONFIG_TMS", data.getJSONObject("config").getString("TIMESTAMP"))
							.put("SYNC_CONFIG_INTERVAL", data.getJSONObject("sync").getString("interval"));
				case "PAD_SPLASH_LOGO": return splash(out);
				case "PAD_MARKET_UPDATE": return marketUpdate(req, out);
				case "PAD_BATCH_CALL": return batch(req, out, user, ip);
				case "PAD_GET_RECOMMEND": return banners(out);
				case "PAD_HOME_EXTENT_AD": return adGroups(out);
				case "PAD_EXTENT_DEPOT": return depot(req, out);
				case "PAD_EXTENT_DEPOT_ALL": return out.put("DATA", rows(page(ranked(apps, 3), req)).toString());
				case "PAD_SEARCH_FUZZY_QUERY": return search(req, out);
				case "PAD_SEARCH_EXACT": return sameAuthor(req, out);
				case "PAD_TOP_SUB_CATEGORY": return ranking(req, out);
				case "PAD_SOFT_CATEGORY_LIST": return categories(req, out);
				case "PAD_SOFT_CATEGORY_ALL_LIST": return categoryApps(req, out);
				case "PAD_SOFT_SUBJECT": return subjects(req, out);
				case "PAD_SOFT_SUBJECT_ALL_LIST": return subjectApps(req, out);
				case "PAD_TOP_KEYWORDS": return keywords(req, out);
				case "PAD_SOFT_DETAIL": return detail(req, out);
				case "PAD_GET_HISTORY_VERSIONS": return history(req, out);
				case "PAD_MAYBE_LIKE": return maybeLike(req, out);
				case "MAYBE_LIKE_BACK_UP": return maybeLikeBackup(req, out);
				case "PAD_SOFT_COMMENT": return postComment(req, out, user);
				case "PAD_COMMENTS_LIST": return commentList(req, out);
				case "PAD_REQ_DOWNLOAD": return download(req, out);
				case "PAD_REQ_MULTIPART_URL": return multipart(req, out);
				case "PAD_SOFT_UPDATE_PAGE": return updates(req, out);
				case "PAD_FEEDBACK": return feedback(req, out);
				case "PAD_MESSAGE_LIST": return messageList(out);
				case "PAD_MESSAGE_DETAIL": return messageDetail(req, out);
				case "PAD_MESSAGE_REPLY": return reply(req, out);
				case "PAD_MESSAGE_RECEIPT": return receipt(req, out);
				case "PAD_SOFT_INSTALL":
					installed(req);
					return report(req, out, "INSTALL_STATE");
				case "PAD_POST_ROM_INFO": return report(req, out, "DATA");
				case "PAD_NOTIFY_USE_CACHE": return report(req, out, "REQUEST");
				case "PAD_SUBMIT_CHANNEL": return report(req, out, "SYS_CHANNEL_ID");
				case "PAD_RECEIPT_MARKET_UPDATE": return report(req, out, "NEW_VERSION_CODE");
				case "PAD_POST_DOWNLOAD_STATE": return report(req, out, "STATE");
				case "PAD_MKDIR_FAILURE_REPORT": return report(req, out, "INFO");
				case "PAD_EXCEPTIONS": return report(req, out, "EXCEPTION");
				case "PAD_CONN_FAILURE_REPORT": return report(req, out, "DATA");
				default:
					return out.put("CODE", 400);
			}
		}
	}

	/** Reports are kept in received(); one without its main field is refused. */
	private static JSONObject report(JSONObject req, JSONObject out, String field) throws JSONException {
		return out.put("CODE", req.has(field) ? 200 : 400);
	}

	/** An install of a catalogue app counts as a download in every period. */
	private void installed(JSONObject req) throws JSONException {
		JSONObject app = byPkg.get(req.optString("PACKAGE_NAME"));
		if (app != null && req.optInt("INSTALL_STATE") == 1) {
			JSONArray dl = app.getJSONArray("dl");
			for (int i = 0; i < dl.length(); i++) {
				dl.put(i, dl.getInt(i) + 1);
			}
		}
	}

	private JSONObject login(JSONObject req, JSONObject out, String ip) throws JSONException {
		JSONObject ed;
		try {
			ed = new JSONObject(decrypt(req.getString("ED")));
		} catch (Exception e) {
			return out.put("CODE", 401);
		}
		String name = ed.optString("USER", null);
		String pwd = ed.optString("PWD", null);
		String user = null;
		if (name == null || pwd == null || isGuest(name, pwd)) {
			user = "";
		} else {
			JSONObject account = account(name);
			if (account != null && pwd.equals(decryptOrNull(account.getString("BWE")))) {
				user = name;
			}
		}
		if (user == null) {
			return out.put("CODE", 401);
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, user);
		out.put("SESSIONID", session).put("CLIENT_IP", ip).put("ENCODING_SWITCH", 0)
				.put("ACCESS_API_IP", new JSONArray().put(base))
				.put("CFG_TMS", data.getJSONObject("config").getLong("TIMESTAMP"));
		if (ed.optInt("REQ_SN") == 1) {
			out.put("ASN", String.format(Locale.US, "ASN%08d", ++serials));
		}
		return out;
	}

	/** A guest's credentials; with pwd null, whether the name is a guest's. */
	private boolean isGuest(String name, String pwd) throws JSONException {
		JSONArray guests = data.getJSONArray("guests");
		for (int i = 0; i < guests.length(); i++) {
			if (name.equals(guests.getJSONArray(i).getString(0))
					&& (pwd == null || pwd.equals(guests.getJSONArray(i).getString(1)))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject account(String name) throws JSONException {
		for (JSONObject a : accounts) {
			if (a.getString("user").equals(name)) {
				return a;
			}
		}
		return null;
	}

	/** RegisterTask's order puts the user name in PWF and the password in BWE. */
	private JSONObject register(JSONObject req, JSONObject out) throws JSONException {
		String name = decryptOrNull(req.optString("PWF"));
		if (name == null || name.trim().isEmpty() || decryptOrNull(req.optString("BWE")) == null) {
			return out.put("CODE", 203).put("DESCRIBE", "User name and password are needed");
		}
		if (account(name) != null || isGuest(name, null)) {
			return out.put("CODE", 203).put("DESCRIBE", "This user name is taken");
		}
		accounts.add(new JSONObject().put("user", name).put("PWF", req.getString("PWF"))
				.put("BWE", req.getString("BWE")).put("EMAIL", req.optString("EMAIL")));
		return out;
	}

	private JSONObject recover(JSONObject req, JSONObject out) throws JSONException {
		String name = decryptOrNull(req.optString("PWF"));
		JSONObject account = name == null ? null : account(name);
		if (account == null || !account.getString("EMAIL").equalsIgnoreCase(req.optString("EMAIL"))) {
			return out.put("CODE", 203).put("MSG", "No account with this user name and e-mail");
		}
		return out;
	}

	private JSONObject config(JSONObject out) throws JSONException {
		JSONObject cfg = data.getJSONObject("config");
		for (Iterator<String> it = cfg.keys(); it.hasNext(); ) {
			String k = it.next();
			Object v = cfg.get(k);
			out.put(k, v instanceof String && ((String) v).startsWith("/") ? base + v : v);
		}
		return out.put("BACKUPDOMAIN", new JSONArray().put(base));
	}

	private JSONObject splash(JSONObject out) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray logos = data.getJSONArray("splash");
		for (int i = 0; i < logos.length(); i++) {
			JSONObject l = logos.getJSONObject(i);
			rows.put(new JSONArray().put(l.getString("key")).put(base + "/img/splash/" + l.getString("key") + ".png")
					.put(String.valueOf(seconds(l.getString("begin")))).put(String.valueOf(seconds(l.getString("end"))))
					.put(String.valueOf(l.getInt("version"))));
		}
		return out.put("DATA", rows.toString());
	}

	private JSONObject marketUpdate(JSONObject req, JSONObject out) throws JSONException {
		JSONObject market = data.getJSONObject("market");
		JSONArray ver = market.getJSONArray("ver");
		JSONArray latest = ver.getJSONArray(0);
		if (req.optInt("VERSION_CODE") >= latest.getInt(0)) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 204);
		}
		out.put("VERSION_CODE", latest.getInt(0)).put("VERSION_NAME", latest.getString(1))
				.put("DESCRIBE", latest.getString(3)).put("UPDATE_TIME", latest.getString(2))
				.put("ICON_URL", base + "/img/icon/" + market.getString("pkg") + ".png")
				.put("ENFORCE", market.getInt("enforce"));
		return descriptor(out, market.getString("pkg"), ver, latest.getInt(0), req);
	}

	private JSONObject batch(JSONObject req, JSONObject out, String user, String ip) throws JSONException {
		JSONArray subs = req.getJSONArray("BATCH_REQ");
		JSONArray res = new JSONArray();
		for (int i = 0; i < subs.length(); i++) {
			received.add(subs.getJSONObject(i));
			res.put(new JSONObject().put("DATA", answer(subs.getJSONObject(i), user, ip).toString()));
		}
		return out.put("BATCH_RES", res);
	}

	private JSONObject banners(JSONObject out) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray banners = data.getJSONArray("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONArray b = banners.getJSONArray(i);
			rows.put(new JSONArray().put(b.getInt(0)).put(b.getString(1))
					.put(base + "/img/banner/" + b.getString(1) + ".png").put(""));
		}
		return out.put("DATA", rows.toString());
	}

	private JSONObject adGroups(JSONObject out) throws JSONException {
		JSONArray groups = data.getJSONArray("adGroups");
		JSONArray res = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONArray slots = g.getJSONArray("slots");
			JSONArray rows = new JSONArray();
			for (int j = 0; j < slots.length(); j++) {
				JSONObject app = byId.get(slots.getLong(j));
				rows.put(app == null ? new JSONArray() : appRow(app));
			}
			res.put(new JSONObject().put("ID", g.getString("id")).put("FILTER", g.getInt("filter")).put("DATA", rows));
		}
		return out.put("DATA", res.toString());
	}

	private JSONObject depot(JSONObject req, JSONObject out) throws JSONException {
		JSONArray groups = data.getJSONArray("adGroups");
		JSONArray ids = req.optJSONArray("EXT_IDS");
		JSONArray res = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if (ids != null && !ids.toString().contains("\"" + g.getString("id") + "\"")) {
				continue;
			}
			List<JSONObject> pool = new ArrayList<JSONObject>();
			JSONArray depot = g.getJSONArray("depot");
			for (int j = 0; j < depot.length(); j++) {
				pool.add(byId.get(depot.getLong(j)));
			}
			res.put(new JSONObject().put("ID", g.getString("id")).put("DATA", rows(page(pool, req))));
		}
		return out.put("DATA", res.toString());
	}

	/** Searches names, descriptions and developers; with no keyword or no match, the fallback list. */
	private JSONObject search(JSONObject req, JSONObject out) throws JSONException {
		String q = req.optString("SEARCH_QUERY").trim().toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject app : ranked(apps, 3)) {
			String text = (app.getString("name") + "\n" + app.getString("brief") + "\n" + app.getString("desc")
					+ "\n" + app.getString("dev")).toLowerCase(Locale.ROOT);
			if (q.length() > 0 && text.contains(q)) {
				hits.add(app);
			}
		}
		if (hits.isEmpty()) {
			out.put("SEARCH_HAS_NO_RESULTS", 1);
			hits = ranked(apps, 3);
		}
		return out.put("DATA", rows(page(hits, req)).toString());
	}

	private JSONObject sameAuthor(JSONObject req, JSONObject out) throws JSONException {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject app : ranked(apps, 3)) {
			if (app.getString("dev").equals(req.optString("SEARCH_QUERY"))
					&& !app.getString("pkg").equals(req.optString("PACKAGE_NAME"))
					&& app.getLong("id") != req.optLong("ID", -1)) {
				hits.add(app);
			}
		}
		return out.put("DATA", rows(page(hits, req)).toString());
	}

	/** ID "1", "2", "3": day, week, month downloads. */
	private JSONObject ranking(JSONObject req, JSONObject out) throws JSONException {
		int period = req.optInt("ID");
		if (period < 1 || period > 3) {
			return out.put("CODE", 404);
		}
		return out.put("DATA", rows(page(ranked(apps, period - 1), req)).toString());
	}

	private JSONObject categories(JSONObject req, JSONObject out) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getInt("type") == req.optInt("TYPE")) {
				list.add(cats.getJSONObject(i));
			}
		}
		JSONArray rows = new JSONArray();
		for (JSONObject c : page(list, req)) {
			rows.put(new JSONArray().put(c.getInt("id")).put(c.getString("name")).put(c.getJSONArray("types"))
					.put(base + "/img/cat/" + c.getInt("id") + ".png"));
		}
		return out.put("DATA", rows.toString());
	}

	/** ORDER 1: newest first; any other: most downloaded first. */
	private JSONObject categoryApps(JSONObject req, JSONObject out) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject app : ranked(apps, 3)) {
			if (app.getInt("cat") == req.optInt("ID")) {
				list.add(app);
			}
		}
		if (req.optInt("ORDER") == 1) {
			Collections.sort(list, Comparator.comparing((JSONObject a) -> latest(a).optString(2)).reversed());
		}
		return out.put("DATA", rows(page(list, req)).toString());
	}

	private JSONObject subjects(JSONObject req, JSONObject out) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray subjects = data.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			list.add(subjects.getJSONObject(i));
		}
		JSONArray rows = new JSONArray();
		for (JSONObject s : page(list, req)) {
			rows.put(new JSONArray().put(base + "/img/subject/" + s.getLong("id") + ".png").put(s.getLong("id"))
					.put(s.getString("title")).put(320).put(160).put("").put(0).put(0).put(s.getString("desc")));
		}
		return out.put("DATA", rows.toString());
	}

	private JSONObject subjectApps(JSONObject req, JSONObject out) throws JSONException {
		JSONArray subjects = data.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject s = subjects.getJSONObject(i);
			if (s.getLong("id") != req.optLong("ID")) {
				continue;
			}
			if (req.optInt("LIST_INDEX_START") == 0) {
				s.put("views", s.getInt("views") + 1);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray ids = s.getJSONArray("apps");
			for (int j = 0; j < ids.length(); j++) {
				list.add(byId.get(ids.getLong(j)));
			}
			JSONObject notes = s.optJSONObject("notes");
			JSONArray rows = new JSONArray();
			for (JSONObject app : page(list, req)) {
				String note = notes == null ? null : notes.optString(app.getString("id"), null);
				rows.put(appRow(app).put(23, note == null ? app.getString("brief") : note));
			}
			return out.put("DATA", rows.toString()).put("TITLE", s.getString("title"))
					.put("VIEW_CNT", String.valueOf(s.getInt("views"))).put("UPDATE_TIME", s.getString("updated"))
					.put("SUB_DES", s.getString("desc")).put("ICON_URL", base + "/img/subject/" + s.getLong("id") + ".png");
		}
		return out.put("CODE", 404);
	}

	private JSONObject keywords(JSONObject req, JSONObject out) throws JSONException {
		JSONObject kw = data.getJSONObject("keywords");
		if (req.optLong("TIMESTAMP") == kw.getLong("timestamp")) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 304);
		}
		return out.put("DATA", kw.getJSONArray("words").toString()).put("TIMESTAMP", kw.getLong("timestamp"));
	}

	/** By ID, else by PACKAGE_NAME; an unknown app is 404. */
	private JSONObject detail(JSONObject req, JSONObject out) throws JSONException {
		JSONObject app = byId.get(req.optLong("ID"));
		if (app == null) {
			app = byPkg.get(req.optString("PACKAGE_NAME"));
		}
		if (app == null) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
		}
		JSONArray v = latest(app);
		long id = app.getLong("id");
		String icon = base + "/img/icon/" + app.getString("pkg") + ".png";
		int others = 0;
		for (JSONObject a : apps) {
			others += a != app && a.getString("dev").equals(app.getString("dev")) ? 1 : 0;
		}
		JSONArray osae = new JSONArray();
		if (app.optInt("official") == 1) {
			osae.put(new JSONArray().put("Official").put("Published by " + app.getString("dev"))
					.put(base + "/img/badge/official.png").put(1));
		}
		return out.put("ID", id).put("SOFT_NAME", app.getString("name")).put("DEVELOPER", app.getString("dev"))
				.put("PACKAGENAME", app.getString("pkg")).put("SOFT_STAR", String.valueOf(rating(app)))
				.put("SOFT_DOWNLOAD_REGION", region(app)).put("ICON", icon).put("SOFT_ICON_URL", icon)
				.put("CERTIFICATION_STATUS", 1).put("DOWNLOAD_URL", base + "/file/" + apk(app.getString("pkg"), v.getInt(0)))
				.put("SOFT_FEES", app.optString("fees", "Free")).put("SIGNATURE", "")
				.put("SOFT_HISTORY_COUNT", String.valueOf(app.getJSONArray("ver").length() - 1))
				.put("IS_DISPLAY_AD", false).put("DISPLAY_AD_LOCATION", 0)
				.put("SOFT_PROMULGATE_TIME", v.getString(2)).put("SOFT_VERSION", v.getString(1))
				.put("SOFT_VERSION_CODE", v.getInt(0)).put("SOFT_SIZE", size(apk(app.getString("pkg"), v.getInt(0))))
				.put("SOFT_DESCRIBE", app.getString("desc")).put("UPDATE_DES", v.getString(3))
				.put("SOFT_SCREENSHOT_URL", shots(app, "shot")).put("SOFT_SCREENSHOT_THUMBNAIL_URL", shots(app, "thumb"))
				.put("COMMENT_COUNT", String.valueOf(comments(id).size())).put("PRODUCT_STATUS", 0)
				.put("CORNER_ICON", "").put("PERMISSION_LIST", app.getJSONArray("perm"))
				.put("REQ_LIB", libs(app)).put("OTHER_APP_COUNT", others)
				.put("OFFICIAL_STATUS", app.optInt("official"))
				.put("OFFICIAL_ICON", app.optInt("official") == 1 ? base + "/img/badge/official.png" : "")
				.put("APP_TYPE", 0).put("BRIEF_DESCRIPTION", app.getString("brief")).put("OSAE_INFO", osae);
	}

	/** The versions older than the current one; each has the id app id * 1000 + version code. */
	private JSONObject history(JSONObject req, JSONObject out) throws JSONException {
		JSONObject app = byId.get(req.optLong("ID"));
		if (app == null) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
		}
		JSONArray ver = app.getJSONArray("ver");
		List<JSONObject> older = new ArrayList<JSONObject>();
		for (int i = 1; i < ver.length(); i++) {
			older.add(new JSONObject().put("v", ver.getJSONArray(i)));
		}
		JSONArray rows = new JSONArray();
		String pkg = app.getString("pkg");
		for (JSONObject o : page(older, req)) {
			JSONArray v = o.getJSONArray("v");
			String file = apk(pkg, v.getInt(0));
			rows.put(new JSONArray().put(app.getLong("id") * 1000 + v.getInt(0)).put(app.getString("name"))
					.put(v.getString(1)).put(v.getString(3)).put(base + "/img/icon/" + pkg + ".png")
					.put(base + "/file/" + file).put(rating(app)).put(size(file)).put(8)
					.put(shots(app, "thumb")).put(join(app.getJSONArray("perm"))).put(app.getString("dev"))
					.put(0).put(v.getString(2)));
		}
		return out.put("DATA", rows).put("TIP", older.size() + " earlier versions of " + app.getString("name"));
	}

	/** The same category's other apps, most downloaded first. */
	private JSONObject maybeLike(JSONObject req, JSONObject out) throws JSONException {
		JSONObject app = byPkg.get(req.optString("PACKAGE_NAME"));
		JSONArray rows = new JSONArray();
		for (JSONObject a : ranked(apps, 3)) {
			if (app != null && a != app && a.getInt("cat") == app.getInt("cat")) {
				rows.put(likeRow(a));
			}
		}
		return out.put("DATA_LIKE", rows);
	}

	/** The other categories' apps, paged; TIMESTAMP is the catalogue's, equal means 304. */
	private JSONObject maybeLikeBackup(JSONObject req, JSONObject out) throws JSONException {
		long stamp = data.getLong("catalogueTime");
		if (req.optLong("TIMESTAMP") == stamp) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 304);
		}
		JSONObject app = byPkg.get(req.optString("PACKAGE_NAME"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : ranked(apps, 3)) {
			if (app == null || a.getInt("cat") != app.getInt("cat")) {
				list.add(a);
			}
		}
		JSONArray rows = new JSONArray();
		for (JSONObject a : page(list, req)) {
			rows.put(likeRow(a));
		}
		return out.put("DATA_LIKE", rows).put("TIMESTAMP", stamp);
	}

	/** A user's new comment on an app replaces the earlier one. */
	private JSONObject postComment(JSONObject req, JSONObject out, String user) throws JSONException {
		JSONObject app = byId.get(req.optLong("ID"));
		if (app == null) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
		}
		String text = req.optString("COMMENT_CONTENT").trim();
		int star = req.optInt("SOFT_STAR");
		if (text.isEmpty()) {
			return out.put("CODE", 406).put("MSG", "Please write a comment");
		}
		if (text.length() > 500) {
			return out.put("CODE", 406).put("MSG", "Please keep a comment under 500 characters");
		}
		if (star < 1 || star > 10) {
			return out.put("CODE", 406).put("MSG", "Please give a rating");
		}
		String name = user == null || user.isEmpty() ? "Guest" : user;
		for (JSONObject c : comments(app.getLong("id"))) {
			if (c.getString("user").equals(name)) {
				comments.remove(c);
			}
		}
		int id = 0;
		for (JSONObject c : comments) {
			id = Math.max(id, c.getInt("id"));
		}
		comments.add(new JSONObject().put("id", id + 1).put("app", app.getLong("id")).put("user", name).put("rating", star)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
				.put("content", text).put("ver", req.optString("LOCAL_VNAME", latest(app).getString(1))));
		return out;
	}

	/** By ID or PACKAGE_NAME, newest first, with the average and the count per star (5 down to 1). */
	private JSONObject commentList(JSONObject req, JSONObject out) throws JSONException {
		JSONObject app = byId.get(req.optLong("ID"));
		if (app == null) {
			app = byPkg.get(req.optString("PACKAGE_NAME"));
		}
		if (app == null) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
		}
		List<JSONObject> list = comments(app.getLong("id"));
		if (list.isEmpty()) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 204);
		}
		Collections.sort(list, Comparator.comparing((JSONObject c) -> c.optString("time")).reversed());
		int[] stars = new int[5];
		for (JSONObject c : list) {
			stars[5 - Math.max(1, (c.getInt("rating") + 1) / 2)]++;
		}
		JSONArray rows = new JSONArray();
		for (JSONObject c : page(list, req)) {
			rows.put(new JSONArray().put(String.valueOf(c.getInt("id"))).put(String.valueOf(c.getInt("rating")))
					.put(c.getString("user")).put(c.getString("time")).put(c.getString("content")).put(c.getString("ver")));
		}
		return out.put("DATA", rows).put("AVERAGE_SCORE", rating(app)).put("SCORE_NUMS", list.size())
				.put("STARS", new JSONArray(Arrays.toString(stars)));
	}

	/** ID may be an app id or a history version id (app id * 1000 + version code). */
	private JSONObject download(JSONObject req, JSONObject out) throws JSONException {
		long id = req.optLong("ID");
		JSONObject app = byId.get(id);
		int code = 0;
		if (app == null && byId.containsKey(id / 1000)) {
			app = byId.get(id / 1000);
			code = (int) (id % 1000);
		}
		if (app == null) {
			app = byPkg.get(req.optString("PACKAGE_NAME"));
		}
		if (app == null && data.getJSONObject("market").getString("pkg").equals(req.optString("PACKAGE_NAME"))) {
			app = data.getJSONObject("market");
		}
		if (app == null || (code > 0 && !BUILT.containsKey(apk(app.getString("pkg"), code)))) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
		}
		return descriptor(out, app.getString("pkg"), app.getJSONArray("ver"), code > 0 ? code : latest(app).getInt(0), req);
	}

	/** The part URLs of the file that INTEGERATE_URL (sic) names. */
	private JSONObject multipart(JSONObject req, JSONObject out) throws JSONException {
		String url = req.optString("INTEGERATE_URL");
		String name = url.substring(url.lastIndexOf('/') + 1).split("\\?")[0];
		if (!BUILT.containsKey(name)) {
			JSONObject app = byId.get(req.optLong("ID"));
			if (app == null) {
				return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
			}
			name = apk(app.getString("pkg"), latest(app).getInt(0));
		}
		return out.put("MULTIPART_URL", parts(name)).put("PART_SIZE", partSize);
	}

	/** DATA rows [package, versionCode, signature, versionName, modified], as an array or its text. */
	private JSONObject updates(JSONObject req, JSONObject out) throws JSONException {
		Object d = req.opt("DATA");
		JSONArray installed = d instanceof JSONArray ? (JSONArray) d : new JSONArray(d == null ? "[]" : d.toString());
		JSONArray rows = new JSONArray();
		JSONArray unknown = new JSONArray();
		for (int i = 0; i < installed.length(); i++) {
			JSONArray row = installed.getJSONArray(i);
			JSONObject app = byPkg.get(row.getString(0));
			if (app == null) {
				if (!row.getString(0).equals(data.getJSONObject("market").getString("pkg"))) {
					unknown.put(row.getString(0));
				}
				continue;
			}
			JSONArray v = latest(app);
			if (v.getInt(0) <= row.getInt(1)) {
				continue;
			}
			String pkg = app.getString("pkg");
			String file = apk(pkg, v.getInt(0));
			JSONArray deltas = new JSONArray();
			JSONArray ver = app.getJSONArray("ver");
			for (int j = 1; j < ver.length() && req.optInt("NATIVE_LOADED") == 1; j++) {
				String patch = patch(pkg, ver.getJSONArray(j).getInt(0), v.getInt(0));
				deltas.put(new JSONArray().put(md5s.get(apk(pkg, ver.getJSONArray(j).getInt(0))))
						.put(String.valueOf(v.getInt(0))).put(base + "/file/" + patch));
			}
			rows.put(new JSONArray().put(pkg).put(app.getLong("id")).put(app.optString("fees", "Free")).put(rating(app))
					.put(v.getString(1)).put(size(file)).put(app.getString("name")).put(app.getString("dev"))
					.put(base + "/img/icon/" + pkg + ".png").put(1).put(app.getJSONArray("dl").getInt(3))
					.put(base + "/file/" + file).put(v.getInt(0)).put(v.getString(2)).put(libs(app)).put("")
					.put(v.getString(3)).put(deltas.length() > 0 ? 1 : 0).put(deltas));
		}
		return out.put("DATA", rows.toString()).put("DATA_NOTFOUND", unknown.toString());
	}

	private JSONObject feedback(JSONObject req, JSONObject out) throws JSONException {
		String text = req.optString("MESSAGE").trim();
		if (text.isEmpty()) {
			return out.put("CODE", 400);
		}
		threads.add(new JSONObject().put("id", "M" + (threads.size() + 1))
				.put("title", text.length() > 30 ? text.substring(0, 30) : text).put("kind", req.optInt("TYPE"))
				.put("date", now()).put("main", text).put("contact", req.optString("CONTACT")).put("read", 1)
				.put("entries", new JSONArray()));
		return out;
	}

	/** A thread's revision is 1 + its entries; new = the market's entries past the read revision. */
	private JSONObject messageList(JSONObject out) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>(threads);
		Collections.sort(list, Comparator.comparing((JSONObject t) -> t.optString("date")).reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject t : list) {
			JSONArray entries = t.getJSONArray("entries");
			int fresh = 0;
			for (int i = 0; i < entries.length(); i++) {
				fresh += entries.getJSONArray(i).getInt(3) == 1 && i + 2 > t.getInt("read") ? 1 : 0;
			}
			rows.put(new JSONArray().put(t.getString("id")).put(t.getString("title")).put(1 + entries.length())
					.put(fresh).put(t.getString("date")).put(t.getInt("kind")));
		}
		return out.put("DATA", rows);
	}

	private JSONObject thread(String id) throws JSONException {
		for (JSONObject t : threads) {
			if (t.getString("id").equals(id)) {
				return t;
			}
		}
		return null;
	}

	private JSONObject messageDetail(JSONObject req, JSONObject out) throws JSONException {
		JSONObject t = thread(req.optString("MESSAGEID"));
		if (t == null) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
		}
		return out.put("MAIN_CONTENT", t.getString("main")).put("MAIN_DATE", t.getString("date"))
				.put("DATA", t.getJSONArray("entries"));
	}

	private JSONObject reply(JSONObject req, JSONObject out) throws JSONException {
		JSONObject t = thread(req.optString("MESSAGEID"));
		if (t == null) {
			return new JSONObject().put("KEY", out.get("KEY")).put("CODE", 404);
		}
		if (req.optString("CONTENT").trim().isEmpty()) {
			return out.put("CODE", 400);
		}
		t.getJSONArray("entries").put(new JSONArray().put(req.getString("CONTENT")).put("").put(now()).put(0));
		t.put("read", 1 + t.getJSONArray("entries").length());
		return out;
	}

	private JSONObject receipt(JSONObject req, JSONObject out) throws JSONException {
		JSONArray ids = req.optJSONArray("MESSAGEIDS");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject t = thread(ids.getJSONArray(i).getString(0));
			if (t != null) {
				t.put("read", Math.max(t.getInt("read"), ids.getJSONArray(i).getInt(1)));
			}
		}
		return out;
	}

	// ---- rows and helpers ----

	/** The download descriptor of a version; a bsdiff patch when the client can take one from its APK_MD5. */
	private JSONObject descriptor(JSONObject out, String pkg, JSONArray ver, int code, JSONObject req) throws JSONException {
		String full = apk(pkg, code);
		String file = full;
		if (req.optInt("ALLOW_DELTA") == 1 && req.optInt("NATIVE_LOADED") == 1 && code == ver.getJSONArray(0).getInt(0)) {
			for (int i = 1; i < ver.length(); i++) {
				int old = ver.getJSONArray(i).getInt(0);
				if (md5s.get(apk(pkg, old)).equalsIgnoreCase(req.optString("APK_MD5"))) {
					file = patch(pkg, old, code);
				}
			}
		}
		out.put("IS_DELTA", file.equals(full) ? 0 : 1).put("INTEGRATE_URL", base + "/file/" + file)
				.put("MULTIPART_URL", parts(file)).put("PART_SIZE", partSize).put("TOTAL_SIZE", size(full));
		if (!file.equals(full)) {
			out.put("DELTA_SIZE", size(file)).put("TARGET_MD5", md5s.get(full));
		}
		return out;
	}

	private JSONArray parts(String file) {
		JSONArray urls = new JSONArray();
		for (int i = 0; i * (long) partSize < size(file); i++) {
			urls.put(base + "/part/" + i + "/" + file);
		}
		return urls;
	}

	private JSONArray appRow(JSONObject app) throws JSONException {
		JSONArray v = latest(app);
		String pkg = app.getString("pkg");
		String file = apk(pkg, v.getInt(0));
		int official = app.optInt("official");
		return new JSONArray().put(app.getLong("id")).put(base + "/img/icon/" + pkg + ".png").put(app.getString("name"))
				.put(String.valueOf(rating(app))).put(String.valueOf(comments(app.getLong("id")).size()))
				.put(app.getString("dev")).put(category(app)).put(pkg).put(1).put(size(file))
				.put(app.getJSONArray("dl").getInt(3)).put(region(app)).put(base + "/file/" + file).put(v.getInt(0))
				.put(v.getString(1)).put(v.getString(2)).put(libs(app)).put(0).put("").put("").put(official)
				.put(official == 1 ? base + "/img/badge/official.png" : "").put(0).put(app.getString("brief"))
				.put(official).put("");
	}

	private JSONArray likeRow(JSONObject app) throws JSONException {
		JSONArray v = latest(app);
		String pkg = app.getString("pkg");
		int size = size(apk(pkg, v.getInt(0)));
		return new JSONArray().put(app.getLong("id")).put(app.getString("name")).put(pkg)
				.put(base + "/img/icon/" + pkg + ".png").put(v.getString(1)).put(base + "/file/" + apk(pkg, v.getInt(0)))
				.put("").put(app.getString("name")).put(v.getInt(0)).put(app.getJSONArray("dl").getInt(3)).put(rating(app))
				.put(category(app)).put(sizeText(size)).put(size).put(sizeText(size)).put("").put(shots(app, "thumb"))
				.put(0).put(app.getString("desc")).put(v.getString(3)).put(app.optInt("official")).put("").put(0)
				.put(app.getString("brief"));
	}

	private JSONArray rows(List<JSONObject> list) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject app : list) {
			rows.put(appRow(app));
		}
		return rows;
	}

	private static <T> List<T> page(List<T> list, JSONObject req) {
		int start = Math.max(0, Math.min(req.optInt("LIST_INDEX_START"), list.size()));
		int size = req.optInt("LIST_INDEX_SIZE", 24);
		return new ArrayList<T>(list.subList(start, Math.min(list.size(), start + Math.max(0, size))));
	}

	/** Sorted by downloads of a period: 0 day, 1 week, 2 month, 3 all time. */
	private static List<JSONObject> ranked(List<JSONObject> list, int period) {
		List<JSONObject> out = new ArrayList<JSONObject>(list);
		Collections.sort(out, Comparator.comparing((JSONObject a) -> a.optJSONArray("dl").optInt(period)).reversed());
		return out;
	}

	private static JSONArray latest(JSONObject app) {
		return app.optJSONArray("ver").optJSONArray(0);
	}

	/** Half-stars: the comments' average, or the data's rating for an app nobody has rated here. */
	private int rating(JSONObject app) throws JSONException {
		List<JSONObject> list = comments(app.getLong("id"));
		if (list.isEmpty()) {
			return app.getInt("rating");
		}
		int sum = 0;
		for (JSONObject c : list) {
			sum += c.getInt("rating");
		}
		return Math.round((float) sum / list.size());
	}

	private String category(JSONObject app) throws JSONException {
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getInt("id") == app.getInt("cat")) {
				return cats.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	private static String region(JSONObject app) {
		int n = app.optJSONArray("dl").optInt(3);
		return n >= 10000 ? String.format(Locale.US, "%,d+", n / 10000 * 10000) : String.valueOf(n);
	}

	private static JSONArray libs(JSONObject app) {
		JSONArray libs = app.optJSONArray("libs");
		return libs == null ? new JSONArray() : libs;
	}

	private JSONArray shots(JSONObject app, String kind) throws JSONException {
		JSONArray urls = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			urls.put(base + "/img/" + kind + "/" + app.getString("pkg") + "-" + i + ".png");
		}
		return urls;
	}

	private static String join(JSONArray a) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			sb.append(i > 0 ? "," : "").append(a.getString(i));
		}
		return sb.toString();
	}

	private static String sizeText(int bytes) {
		return bytes < 1024 ? bytes + "B" : String.format(Locale.US, "%.1fKB", bytes / 1024f);
	}

	private int size(String file) {
		return (int) BUILT.get(file).length();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	private static long seconds(String date) throws JSONException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(date).getTime() / 1000;
		} catch (ParseException e) {
			throw new JSONException("bad date " + date);
		}
	}

	// ---- RSA ----

	/** RsaEncryptor's form: Base64 blocks of RSA/ECB/PKCS1Padding, joined with ",". */
	static String decrypt(String text) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String block : text.split(",")) {
			cipher.init(Cipher.DECRYPT_MODE, key);
			out.write(cipher.doFinal(Base64.getDecoder().decode(block.trim())));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String decryptOrNull(String text) {
		try {
			return text.isEmpty() ? null : decrypt(text);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- files ----

	private static String apk(String pkg, int code) {
		return pkg + "-" + code + ".apk";
	}

	private static String patch(String pkg, int from, int to) {
		return pkg + "-" + from + "-" + to + ".patch";
	}

	/** Builds every version's APK with aapt and a bsdiff patch from each older one to the newest. */
	private void buildFiles() throws IOException, JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>(apps);
		all.add(data.getJSONObject("market").put("id", 0));
		synchronized (BUILT) {
			if (buildDir == null) {
				buildDir = Files.createTempDirectory("market-stub").toFile();
				buildDir.deleteOnExit();
			}
			for (JSONObject app : all) {
				String pkg = app.getString("pkg");
				JSONArray ver = app.getJSONArray("ver");
				for (int i = 0; i < ver.length(); i++) {
					JSONArray v = ver.getJSONArray(i);
					String name = apk(pkg, v.getInt(0));
					if (!BUILT.containsKey(name)) {
						BUILT.put(name, buildApk(app, v, name));
					}
					String p = patch(pkg, v.getInt(0), ver.getJSONArray(0).getInt(0));
					if (i > 0 && !BUILT.containsKey(p)) {
						File out = new File(buildDir, p);
						run(buildDir, "bsdiff", BUILT.get(name).getPath(),
								BUILT.get(apk(pkg, ver.getJSONArray(0).getInt(0))).getPath(), out.getPath());
						out.deleteOnExit();
						BUILT.put(p, out);
					}
				}
			}
		}
		for (Map.Entry<String, File> e : BUILT.entrySet()) {
			md5s.put(e.getKey(), md5(Files.readAllBytes(e.getValue().toPath())));
		}
	}

	/** A manifest-only APK plus an asset of app-specific bytes, so that versions differ a little. */
	private File buildApk(JSONObject app, JSONArray v, String name) throws IOException, JSONException {
		File dir = new File(buildDir, name + ".src");
		File assets = new File(dir, "assets");
		assets.mkdirs();
		byte[] payload = new byte[3000];
		new Random(app.getLong("id")).nextBytes(payload);
		byte[] tail = (app.getString("name") + " " + v.getString(1) + ": " + v.getString(3)).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(tail, 0, payload, 1000, Math.min(tail.length, 500));
		Files.write(new File(assets, "content.bin").toPath(), payload);
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + app.getString("pkg") + "\" android:versionCode=\"" + v.getInt(0)
				+ "\" android:versionName=\"" + v.getString(1) + "\">\n  <uses-sdk android:minSdkVersion=\"8\"/>\n"
				+ "  <application android:label=\"" + app.getString("name") + "\"/>\n</manifest>\n")
				.getBytes(StandardCharsets.UTF_8));
		File out = new File(buildDir, name);
		run(dir, "aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath());
		for (File f : new File[] {new File(assets, "content.bin"), assets, manifest, dir}) {
			f.delete();
		}
		out.deleteOnExit();
		return out;
	}

	private static void run(File dir, String... cmd) throws IOException {
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String log = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException(cmd[0] + " failed: " + log);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- images ----

	/** A solid PNG whose size tells the kind and whose colour comes from the name. */
	private byte[] image(String path) throws IOException {
		byte[] png = images.get(path);
		if (png != null) {
			return png;
		}
		String kind = path.split("/")[2];
		int w = 72;
		int h = 72;
		switch (kind) {
			case "shot": w = 183; h = 310; break;
			case "thumb": w = 92; h = 155; break;
			case "banner": w = 640; h = 200; break;
			case "subject": w = 320; h = 160; break;
			case "splash": w = 480; h = 800; break;
			case "badge": w = 24; h = 24; break;
			default: break;
		}
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw.toByteArray());
		dz.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		images.put(path, out.toByteArray());
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		int n = body.length;
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
		out.write(t);
		out.write(body);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}

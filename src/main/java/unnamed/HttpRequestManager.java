/*
 * Sends every JSON request over HttpURLConnection, through the current APN's HTTP proxy when one
 * is set. It also opens ranged GET streams through a ProxyHttpClient and probes a list of API
 * addresses on a background task. Each failure along these paths is appended as a line to the
 * conn_failures file in app storage. loadRecords parses that file into FailureRecords, and
 * clearRecords deletes it. The static record methods share one class lock, so appends, reads and
 * deletion never overlap.
 */
package unnamed;

import android.content.Context;

import anzhi.pad.app.MarketApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * The market transport: every request's JSON is POSTed to ConfigManager's API address with the
 * stored session in the X-Session-Id header. Connection failures are kept in a small file that
 * InitRunnable reports as PAD_CONN_FAILURE_REPORT.
 */
public class HttpRequestManager {

	private static HttpRequestManager instance;

	private final Context context;

	public static synchronized HttpRequestManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept when there is one. Keeping a passed activity in
			// this process-wide singleton would keep that activity alive.
			instance = new HttpRequestManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	private HttpRequestManager(Context context) {
		this.context = context;
	}

	private HttpURLConnection open(String address) throws IOException {
		URL url = new URL(address);
		ApnInfo apn = ConfigManager2.getInstance(context).getCurrentApn();
		// The APN is read before hasApn is checked, but it is used only when hasApn is true.
		HttpURLConnection conn = (HttpURLConnection) (ConfigManager2.getInstance(context).hasApn()
				? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(apn.getProxy(), apn.getPort())))
				: url.openConnection());
		// Sets a 20 s connect timeout and a 30 s read timeout. pingUrl shortens the connect
		// timeout afterwards.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/**
	 * Returns {Integer HTTP status, String body}; on an I/O failure {the exception, null}, which
	 * BaseRequest turns into -1 (its status is no Integer).
	 */
	public Object[] sendRequest(BaseRequest request, String json) {
		// The address and the session are read on each call, so a change in ConfigManager applies
		// to the next request.
		String address = ConfigManager.getInstance(context).getApiUrl();
		long start = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = open(address);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			String session = ConfigManager.getInstance(context).getSession();
			if (session != null) {
				conn.setRequestProperty("X-Session-Id", session);
			}
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// For a status of 400 or more the body comes from the error stream. That stream can be
			// null, hence the check below, which then leaves the body empty.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			// The status is boxed so that callers can tell a result from the failure shape, whose
			// first element is the exception.
			return new Object[]{Integer.valueOf(status), body.toString("UTF-8")};
		} catch (IOException e) {
			Logger.warn(request.getKey() + " failed: " + e);
			// The duration covers everything from just before opening the connection up to the
			// failure. -1 marks an I/O failure rather than an HTTP status.
			addRecord(context, address, -1, System.currentTimeMillis() - start);
			return new Object[]{e, null};
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike, releasing the connection either way.
				conn.disconnect();
			}
		}
	}

	/**
	 * GETs url from offset on; returns the body, or null when the answer is not 200 or 206.
	 */
	public InputStream openStream(ProxyHttpClient client, String url, int offset) throws IOException {
		HttpGet get = new HttpGet(url);
		if (offset > 0) {
			// For example, offset 1000 sends "bytes=1000-". Offset 0 sends no header and asks for
			// the whole body.
			get.addHeader("Range", "bytes=" + offset + "-");
		}
		long start = System.currentTimeMillis();
		HttpResponse response = client.executeRequest(get);
		int status = response.getStatusLine().getStatusCode();
		if (status == 200 || status == 206) {
			return response.getEntity().getContent();
		}
		// The unwanted body is consumed so that the client's connection is released before null is
		// returned. The HTTP status is then recorded as the failure code.
		EntityUtils.consume(response.getEntity());
		addRecord(context, url, status, System.currentTimeMillis() - start);
		return null;
	}

	/**
	 * Tries each API address the login handed out, in the background; one that can't be reached
	 * is recorded as a connection failure.
	 */
	public void pingUrl(final JSONArray addresses) {
		if (addresses == null) {
			return;
		}
		TaskExecutor.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < addresses.length(); i++) {
					String address = addresses.optString(i);
					if (!address.contains("://")) {
						address = "http://" + address;
					}
					long start = System.currentTimeMillis();
					try {
						HttpURLConnection conn = open(address);
						conn.setConnectTimeout(5000);
						// Any answer, including an error status, counts as reachable. Only an
						// IOException is recorded.
						conn.getResponseCode();
						conn.disconnect();
					} catch (IOException e) {
						addRecord(context, address, -1, System.currentTimeMillis() - start);
					}
				}
			}
		});
	}

	/**
	 * Submits the preloaded channel ids (PAD_SUBMIT_CHANNEL) unless the same ids were accepted
	 * already.
	 */
	public void postChannelInfo() throws IOException {
		String[] ids = MarketApplication.getInstance().getPreloadedApps();
		ConfigManager config = ConfigManager.getInstance(context);
		// Returns without sending when there are not exactly two ids. It also returns when
		// downloads are allowed and both ids equal the stored pair.
		if (ids == null || ids.length != 2
				|| (config.isDownloadAllowed() && ids[0].equals(config.getLastSignature1()) && ids[1].equals(config.getLastSignature2()))) {
			return;
		}
		int code = new SubmitChannelRequest(context).setParams(ids[0], ids[1]).execute();
		// A negative code from execute is turned into an exception, so the caller sees the
		// failure.
		if (code < 0) {
			throw new IOException("channel info not sent: " + code);
		}
	}

	private static File recordFile(Context context) {
		return new File(context.getFilesDir(), "conn_failures");
	}

	/**
	 * Static and synchronized, so the ping task and request threads cannot interleave partial
	 * lines in the file.
	 */
	private static synchronized void addRecord(Context context, String address, int code, long duration) {
		try {
			URL url = new URL(address);
			FileWriter w = new FileWriter(recordFile(context), true);
			// Writes host,port,network-type ordinal,code,duration ms,epoch ms. A URL without a
			// port reports -1 and takes the scheme default instead, for example 80 for http.
			w.write(url.getHost() + "," + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort()) + ","
					+ ConfigManager2.getInstance(context).getNetworkType().ordinal() + "," + code + ","
					+ duration + "," + System.currentTimeMillis() + "\n");
			w.close();
		} catch (IOException e) {
			Logger.warn("failure not recorded: " + e);
		}
	}

	/** The recorded connection failures, as FailureRecords. */
	public static synchronized List loadRecords(Context context) {
		List<FailureRecord> records = new ArrayList<FailureRecord>();
		File file = recordFile(context);
		if (!file.exists()) {
			return records;
		}
		try {
			BufferedReader r = new BufferedReader(new FileReader(file));
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.split(",");
				// Lines that do not split into exactly six fields are skipped.
				if (f.length == 6) {
					records.add(new FailureRecord(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]),
							Integer.parseInt(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5])));
				}
			}
			r.close();
		} catch (IOException e) {
			Logger.warn("failures not read: " + e);
		}
		return records;
	}

	public static synchronized void clearRecords(Context context) {
		// Removes every stored failure at once. The next addRecord starts a new file.
		recordFile(context).delete();
	}
}

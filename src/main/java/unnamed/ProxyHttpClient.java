package unnamed;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * An httpclient that goes through the APN's proxy when the current connection has one.
 */
public class ProxyHttpClient extends DefaultHttpClient {

	private HttpHost proxy;

	/**
	 * A pooling manager: DownloadThread closes expired connections after cancel() has shut the
	 * client down, which the default single-connection manager refuses with an exception.
	 */
	public ProxyHttpClient() {
		super(new PoolingClientConnectionManager());
		HttpConnectionParams.setConnectionTimeout(getParams(), 20000);
		HttpConnectionParams.setSoTimeout(getParams(), 30000);
	}

	private ProxyHttpClient(ApnInfo apn) {
		this();
		if (apn != null && apn.getProxy() != null && apn.getProxy().length() > 0) {
			proxy = new HttpHost(apn.getProxy(), apn.getPort() > 0 ? apn.getPort() : 80);
			getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}

	public static ProxyHttpClient newHttpClient(Context context, ApnInfo apn) {
		return new ProxyHttpClient(apn);
	}

	/** DefaultHttpClient's scheme registry already holds https. */
	public static ProxyHttpClient newHttpsClient(Context context, ApnInfo apn) {
		return new ProxyHttpClient(apn);
	}

	public HttpResponse executeRequest(HttpUriRequest request) throws IOException {
		return execute(request);
	}

	public String getProxyInfo() {
		return proxy == null ? "direct" : "proxy " + proxy.toHostString();
	}

	public void shutdown() {
		getConnectionManager().shutdown();
	}
}

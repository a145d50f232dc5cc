/*
 * Rewrites URLs to use hosts from ConfigManager, advancing to the next host on each call and
 * wrapping around.
 */
package unnamed;

import android.content.Context;

/**
 * Class used to replace the host of an url. The hosts will be chosen in a
 * round-robin fashion.
 * 
 */
class HostRotator {
	
	final DownloadThread owner;
	int index;
	String[] hosts;
	
	HostRotator(DownloadThread pparent, Context ctx) {
		this.owner = pparent;
		// Starting at -1 makes the first rewrite use hosts[0].
		this.index = -1;
		this.hosts = ConfigManager.getInstance(ctx).getHosts();
	}
	
	String rewriteUrl(String url) {
		if (hosts == null) {
			return url;
		}
		// With three hosts the index runs 0, 1, 2, 0, and so on.
		if (index < hosts.length - 1) {
			index = index + 1;
		} else {
			index = 0;
		}
		String ret = url;
		
		ret = replaceHost(url, hosts[index]);
		
		return ret;
	}
	
	private String replaceHost(String url, String host) {
		String ret = url;
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(host)
				|| (host.indexOf('.') < 0)) {
			return ret;
		}
		// rs_idx points just past "://", and re_idx points at the next slash; if there is none,
		// the URL comes back unchanged.
		int rs_idx = url.indexOf("://") + 3;
		int re_idx = url.indexOf('/', rs_idx);
		if (rs_idx >= 0 && re_idx >= 0) {
			ret = host + url.substring(re_idx);
		}
		return ret;
	}
}

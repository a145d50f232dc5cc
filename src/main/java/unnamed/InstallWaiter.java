package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Installs an APK silently with the package manager command and waits for its answer.
 */
class InstallWaiter {
	private final String apkPath;
	private long timeout;

	InstallWaiter(String apkPath) {
		this.apkPath = apkPath;
	}

	void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns true when "pm install" reported success within the timeout.
	 */
	boolean waitForInstall() {
		Process process = null;
		try {
			process = new ProcessBuilder("pm", "install", "-r", this.apkPath).redirectErrorStream(true).start();
			if (!process.waitFor(this.timeout, TimeUnit.MILLISECONDS)) {
				return false;
			}
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return out.toString().contains("Success");
		} catch (Exception e) {
			Logger.debugException(e);
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}

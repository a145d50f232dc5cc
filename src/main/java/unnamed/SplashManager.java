/*
 * Keeps splash images in step with the server list. refresh fetches entries through
 * SplashLogoRequest and records each in SplashLogoDao. It downloads an image when its file is
 * missing or the DAO reports a newer record, and deletes files of records the DAO returns as
 * stale. Files live in the screen directory, named by the decimal hashCode of their path.
 * loadSplash decodes the file for the url the DAO picks for a given time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import anzhi.pad.app.MarketApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashManager
{

	private List splashes;
	private Context context;
	private DownloadManager settings;
	private SplashLogoDao database;
	private SplashLogoRequest cache;
	/**
	 * Starts at 0, so the first check measures the time since the epoch.
	 */
	private long lastRefreshMillis;

	public SplashManager(Context ctx)
	{
		context = ctx;
		cache = new SplashLogoRequest(context);
		settings = DownloadManager.getInstance(context);
		database = SplashLogoDao.getInstance(context);
	}

	public void refresh()
	{
		synchronized (this)
		{
			if (MarketApplication.isOffline()) {
                return;
            }
			int splashInterval = ConfigManager.getInstance(context).getSplashInterval();

			long now = System.currentTimeMillis();
			long diff = now - lastRefreshMillis;

			// A negative diff means the clock moved back, which forces a refresh. Example: with
			// interval 3600 s and the last refresh 7,200,000 ms ago, 7200 > 3600 and it refreshes;
			// exactly 3600 s does not.
			if (diff < 0L || diff / 1000L > splashInterval)
			{
				// The timestamp is set before the request, so a failing request still waits a full
				// interval before the next attempt.
				lastRefreshMillis = now;

				splashes = new ArrayList();
				cache.setResponseParams(splashes).execute();

				if (splashes != null)
				{
					boolean isNewest = true;

					for (StatsRecord logo : (List<StatsRecord>)splashes)
					{
						// quotes are doubled so the key stays inside the SQL string literal
						if (database.queryFirst("logo_key = '" + String.valueOf(logo.getName()).replace("'", "''") + "'") == null)
						{
							database.insert(logo);
							// A newly inserted record counts as not newest, so it is downloaded
							// only when its file is absent.
							isNewest = false;
						}
						else
						{
							isNewest = database.saveIfNewer(logo);
						}

						// The file name is the path's String hashCode in decimal, which may carry
						// a minus sign.
						File file = new File(StoragePaths.getScreenDirPath() + logo.getPath().hashCode());

						if ((!file.exists()) || (isNewest))
						{
							downloadSplash(logo);
						}
					}

					// removeStale receives the fresh list, and the image files of the records it
					// returns are deleted.
					List logoForDelete = database.removeStale(splashes);

					if (logoForDelete != null){
                        removeStaleSplashes(logoForDelete);
                    }
				}
				else
				{
					List logoForDelete = database.loadAll();
					if (logoForDelete != null) {
                        removeStaleSplashes(logoForDelete);
                    }
				}
			}
		}
	}

	private void downloadSplash(StatsRecord splash)
	{
		if (!StoragePaths.isSdCardAvailable())
		{
			Logger.info("SDCARD is removed!" + "[splash]");
			return;
		}

		InputStream input = null;
		try
		{
			String splashDirPath = StoragePaths.getScreenDirPath();
			FileUtils.ensureDir(splashDirPath);

			// Data goes to a .tmp file that is renamed afterwards, so an interrupted write leaves
			// only the .tmp name behind.
			File f = new File(splashDirPath + splash.getPath().hashCode() + ".tmp");
			if (f.exists())
			{
				Logger.info("delete splash " + splash.getPath().hashCode() + ".tmp");
				f.delete();
			}

			ProxyHttpClient httpclient = new ProxyHttpClient();
			input = HttpRequestManager.getInstance(context).openStream(httpclient, splash.getPath(), 0);
			if (input == null) {
                return;
            }
			// The whole response is buffered in memory so its size is known before the free-space
			// check.
			byte[] buf = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int readNum;

			while ((readNum = input.read(buf)) != -1)
			{
				baos.write(buf, 0, readNum);
			}

			if (settings.hasSpace(baos.size()))
			{
				String splashFilePath = StoragePaths.getScreenDirPath() + splash.getPath().hashCode();

				f = new File(splashFilePath + ".tmp");
				FileOutputStream fOut = new FileOutputStream(f);
				try
				{
					fOut.write(baos.toByteArray(), 0, baos.size());

					f.renameTo(new File(splashFilePath));
				}
				finally
				{
					fOut.close();
				}

				Logger.info("write splash to file " + splash.getPath().hashCode());
			}
			else
			{
				Logger.warn("Can not write splash to file, SD card is not enough space!");
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					Logger.error(e);
				}
			}
		}
	}

	public Bitmap loadSplash(long performTime)
	{
		// performTime is in milliseconds and the lookup takes seconds; for example, 1500000 ms
		// becomes 1500.
		String url = database.findUrlForTime(performTime / 1000L);
		if (url != null)
        {
			File file = new File(StoragePaths.getScreenDirPath() + url.hashCode());
			if ((file != null) && (file.exists()))
			{
				try
                {
					Bitmap bmp = BitmapFactory.decodeFile(StoragePaths.getScreenDirPath() + url.hashCode());
					if (bmp != null) {
                        return bmp;
                    }
				}
				catch (OutOfMemoryError e)
				{
					// Running out of memory keeps the file; any other exception below deletes it.
					Logger.error(e);
				}
				catch (Exception e)
				{
					file.delete();
					Logger.error(e);
				}
			}
		}
		return null;
	}

	private void removeStaleSplashes(List splashes)
	{
		try
		{
			if ((StoragePaths.isSdCardAvailable()) && (splashes.size() > 0))
			{
				for (StatsRecord splash : (List<StatsRecord>)splashes)
                {
					File deleteFile = new File(StoragePaths.getScreenDirPath() + splash.getPath().hashCode());
					// Only existing, writable files are deleted. The whole pass is skipped when
					// there is no SD card or the list is empty.
					if ((deleteFile.exists()) && (deleteFile.canWrite()))
					{
						deleteFile.delete();
						Logger.info("del splash logo=" + splash.getPath().hashCode());
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	public void scheduleRefresh()
	{
		// Runs refresh on TaskExecutor's queue instead of the calling thread.
		TaskExecutor.post(new SplashRefreshTask(this));
	}
}

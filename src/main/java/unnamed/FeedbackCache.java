package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the message list entries and caches them as JSON in a file.
 */
public class FeedbackCache {
	
	/**
	 * File name inside the app files directory.
	 */
	private final String fileName = "MESSAGE_LIST_INFO";
	private boolean dirty = true;
	private boolean busy = false;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd hh:mm");
	public static Object lock = new Object();
	
	private List items;
	private List results;
	private String dirPath;
	private int total;
	private ActivityContext context;
	private File cacheFile;
	private static FeedbackCache instance;
	Comparator comparator = new DateComparator(this);
	
	/**
	 * If the files directory cannot be resolved, cacheFile stays null; ensureFile tries again
	 * later.
	 */
	private FeedbackCache(ActivityContext actx) {
		this.context = actx;
		this.items = new Vector();
		try {
			dirPath = context.getFilesDir().getAbsolutePath() + File.separator;
			File dir = new File(dirPath);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			cacheFile = new File(dirPath + fileName);
		} catch (Exception localExp) {
			Logger.error(localExp);
			cacheFile = null;
		}
	}
	
	/**
	 * The first caller's context is kept for the singleton's lifetime; later contexts are ignored.
	 */
	public static synchronized FeedbackCache getInstance(ActivityContext acx) {
		if (instance == null) {
			instance = new FeedbackCache(acx);
		}
		return instance;
	}
	
	/**
	 * Parses the "DATA" array of the given JSON object into entries added to the list.
	 * @param appList
	 * @param jsonObj
	 * @return the given list
	 * @throws JSONException
	 */
	public List parseFeedback(List appList, JSONObject jsonObj) throws JSONException {
		// getString throws if DATA is missing; an empty or literal "null" value returns the list
		// untouched.
		String dataStr = jsonObj.getString("DATA");
		if (StringUtils.isEmpty(dataStr) || "null".equals(dataStr) || StringUtils.isEmpty(jsonObj.toString())) {
			return appList;
		}
		JSONArray dataArray = new JSONArray(dataStr);
		// Each entry is a positional array: 0 package name, 1 title, 2 version code, 3 size used
		// as unread count, 4 icon url also parsed as a date by DateComparator, 5 position, 6
		// enabled used as the read flag.
		for (int i = 0; i < dataArray.length(); i++) {
			JSONArray infoArray = dataArray.getJSONArray(i);
			
			AppEntry appInfo = new AppEntry();
			
			appInfo.setPackageName(infoArray.getString(0));
			appInfo.setTitle(infoArray.getString(1));
			appInfo.setVersionCode(infoArray.getInt(2));
			appInfo.setSize(infoArray.getInt(3));
			appInfo.setIconUrl(infoArray.getString(4));
			appInfo.setPosition(infoArray.getInt(5));
			appInfo.setEnabled(infoArray.getBoolean(6));
			appList.add(appInfo);
		}
		return appList;
	}
	
	/**
	 * Must keep parseFeedback's index order, or a saved cache reloads with fields swapped.
	 */
	public JSONObject toJson(List appList) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		int count = appList.size();
		for (int i = 0; i < count; i++) {
			AppEntry appInfo = (AppEntry) appList.get(i);
			JSONArray appData = new JSONArray();
			appData.put(0, appInfo.getPackageName());
			appData.put(1, appInfo.getTitle());
			appData.put(2, appInfo.getVersionCode());
			appData.put(3, appInfo.getSize());
			appData.put(4, appInfo.getIconUrl());
			appData.put(5, appInfo.getPosition());
			appData.put(6, appInfo.isEnabled());
			jsonArray.put(appData);
		}
		jsonObj.put("DATA", jsonArray);
		Logger.info("feedback cache :" + jsonObj.toString());
		return jsonObj;
	}
	
	/**
	 * Reads the cached entries.
	 * @return the entries, or <code>null</code> if the cache file is missing or cannot be read or parsed
	 */
	public List loadCache() {
		// Returns null when there is no file; refreshTotal treats null and empty alike as no
		// cache.
		List appList = null;
		
		if (fileExists()) {
			appList = new ArrayList();
			FileReader reader = null;
			String fileContent = null;
			StringBuilder builder = new StringBuilder();
			try {
				reader = new FileReader(cacheFile);
				char[] buf = new char[1024];
				while (-1 != reader.read(buf)) {
					builder.append(buf);
				}
				fileContent = builder.toString();
			} catch (FileNotFoundException localFNFE) {
				Logger.error(localFNFE);
				appList = null;
			} catch (IOException localIOE) {
				Logger.error(localIOE);
				// A read error deletes the file so the next save starts fresh; a missing file
				// leaves nothing to delete.
				cacheFile.delete();
				appList = null;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException localIOE1) {
						Logger.error(localIOE1);
					}
				}
			}
			if (fileContent != null) {
				try {
					parseFeedback(appList, new JSONObject(fileContent));
				} catch (JSONException localJSONE) {
					Logger.error(localJSONE);
					// Content that does not parse is deleted too, so a corrupt file is not read
					// again.
					cacheFile.delete();
					appList = null;
				}
			}
		}
		return appList;
	}
	
	/**
	 * Writes the entries to the cache file.
	 * @param appList
	 * @return <code>true</code> if the entries were written
	 */
	public boolean saveCache(List appList) {
		boolean result = false;
		// Rewrites the whole file each call; it is created first only when missing.
		if (fileExists() || ensureFile()) {
			FileWriter writer = null;
			try {
				writer = new FileWriter(cacheFile);
				String fileContent = toJson(appList).toString();
				writer.write(fileContent);
				result = true;
			} catch (FileNotFoundException localFNFE) {
				Logger.error(localFNFE);
			} catch (IOException localIOE) {
				Logger.error(localIOE);
			} catch (NullPointerException localNPE) {
				// A null list surfaces here as NullPointerException from toJson and just yields
				// false.
				Logger.error(localNPE);
			} catch (JSONException localJSONE) {
				Logger.error(localJSONE);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException localIOE1) {
						Logger.error(localIOE1);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Creates the cache directory and file if needed.
	 * @return <code>true</code> if the file was newly created
	 */
	public boolean ensureFile() {
		// Returns false when the file already existed, so saveCache checks fileExists() before
		// calling this.
		boolean result = false;
		if (cacheFile != null) {
			File file = new File(dirPath);
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
		} else {
			try {
				dirPath = context.getFilesDir().getAbsolutePath() + File.separator;
				File dir = new File(dirPath);
				if (!dir.exists() || !dir.isDirectory()) {
					dir.mkdirs();
				}
				cacheFile = new File(dirPath + fileName);
			} catch (Exception localExp) {
				Logger.error(localExp);
				cacheFile = null;
				return result;
			}
		}
		try {
			result = cacheFile.createNewFile();
		} catch (IOException localIOE) {
			Logger.error(localIOE);
		}
		return result;
	}
	
	public boolean fileExists() {
		if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Requests the current list, merges it with the cached entries, saves the result
	 * and returns the sum of the counts of all entries not marked as read.
	 * @return
	 */
	public int refreshTotal(String extra) {
		// Cleared before the request, so readers see an empty list until the merge finishes.
		items.clear();
		results = new ArrayList();
		new MessageListRequest(context) //
				.setParams() //
				.setResponseParams(results) //
				.execute();
		
		int total = 0;
		List cachedItems = loadCache();
		if (cachedItems == null || cachedItems.size() == 0) {
			// Without a cache, the fresh results are sorted newest first; merged lists keep
			// request order.
			Collections.sort(results, comparator);
			items.addAll(results);
		} else if (results == null || results.size() == 0) {
			items.addAll(cachedItems);
		} else {
			for (int i = 0; i < results.size(); i++) {
				AppEntry item = (AppEntry) results.get(i);
				// Matching relies on AppEntry.equals, both here and in indexOf and remove.
				if (cachedItems.contains(item)) {
					AppEntry cached = (AppEntry) cachedItems.get(cachedItems.indexOf(item));
					/**
					 * Cached version is older than the received one:
					 * add the cached count to the received one and mark it unread
					 * */
					if (cached.getSize() >= 0 && cached.getVersionCode() < item.getVersionCode()) {
						item.setSize(cached.getSize() + item.getSize());
						item.setEnabled(false);
					}
					/**
					 * Same version: stays unread if the cached entry still has a count,
					 * otherwise the count is cleared and the entry marked read
					 * */
					else if (cached.getVersionCode() == item.getVersionCode()) {
						if (cached.getSize() > 0) {
							item.setEnabled(false);
						} else {
							item.setSize(0);
							item.setEnabled(true);
						}
					}
					/**
					 * Cached version is newer: mark as read
					 * */
					else {
						item.setEnabled(true);
					}
				}
				/**
				 * Not cached yet: a new entry, mark it unread
				 * */
				else {
					item.setEnabled(false);
				}
				// Matched entries are removed, so only cache-only entries remain; they are
				// appended after all results with their stored state.
				cachedItems.remove(item);
				items.add(item);
			}
			
			if (cachedItems != null && cachedItems.size() > 0) {
				items.addAll(cachedItems);
			}
		}
		// Saved before counting, so the file holds the merged read state.
		saveCache(items);
		
		Iterator itor = items.iterator();
		while (itor.hasNext()) {
			AppEntry item = (AppEntry) itor.next();
			// Only unread entries count: sizes 3 unread, 4 read and 2 unread give a total of 5.
			if (!item.isEnabled()) {
				total += item.getSize();
			}
		}
		setTotal(total);
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getTotal() {
		return total;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public void markAsRead(AppEntry messageItem) {
		// Finds the stored copy by equals, changes it, then persists; an unknown entry is ignored
		// without saving.
		int position = items.indexOf(messageItem);
		if (position >= 0 && position < items.size()) {
			AppEntry item = (AppEntry) items.get(position);
			if (item != null) {
				/** Set already read */
				item.setEnabled(true);
				/** Clear the unread count */
				item.setSize(0);
				
			}
			saveCache(items);
		}
	}
	
	/**
	 * Changes memory only; the file reflects this on the next save.
	 */
	public void removeItem(AppEntry appInfo) {
		if (items != null) {
			items.remove(appInfo);
		}
	}
	
	public List getItems() {
		return items;
	}
}

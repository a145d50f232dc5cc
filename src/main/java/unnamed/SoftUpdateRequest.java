/*
 * Checks all installed apps for updates by splitting them into pages and running one
 * SoftUpdatePageRequest per page through SerialTaskExecutor. setParams computes the paging and
 * resets shared state, and setResponseParams supplies the output lists. requestNetwork submits
 * every page, then polls the finished flag that the last UpdatePageCallback sets. The merged
 * result is written as one cache entry under the page request's key, and parseResponse reads it
 * back through SoftUpdatePageRequest.handleResponse.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateRequest extends BaseRequest{
    /**
     * pageCount, updateList, notFoundList, completedPages, finished, timestamp and expireInterval
     * are shared with UpdatePageCallback, which updates them as pages complete. The list merge and
     * the counter update run under a lock on this object.
     */
    int pageCount;
    List updateList;
    List notFoundList;
    Integer completedPages;
    
    private Context context2;
    private int totalCount;
    private int pageSize;
    boolean finished = false;
    private List appList;

    /**
     * Only its key, its cache switch and its handleResponse are used here; each page runs on a
     * fresh instance.
     */
    private SoftUpdatePageRequest cacheRequest;
    long timestamp;
    long expireInterval;
    private ConfigManager settings;
    
    public SoftUpdateRequest(Context context, String pushInfo) {
        super(context, pushInfo);
        context2 = context;
        cacheRequest = new SoftUpdatePageRequest(context2,pushInfo);
    }
    @Override
    public BaseRequest setParams(Object... params) {
        super.setParams(params);
        this.appList = (List)params[0];
        totalCount = appList.size();
        settings = ConfigManager.getInstance(context2);
        pageSize = settings.getUpdatePageSize();
        if(pageSize==0)
            pageSize=20;
        Logger.logDebug("soft update pageSize:"+pageSize);
        // This is ceiling division: 45 apps with a page size of 20 give 3 pages.
        pageCount = (totalCount%pageSize>0 ? (totalCount/pageSize+1) : totalCount/pageSize);
        // These are reset so that a reused instance waits for the new set of pages; with no pages
        // there is nothing to wait for.
        finished = pageCount == 0;
        completedPages = Integer.valueOf(0);
        // The lists are cleared only if setResponseParams has already run; before that they are
        // null and skipped.
        clearLists();
        return this;
    }
    @Override
    public BaseRequest setResponseParams(Object... params) {
        super.setResponseParams(params);
        this.updateList = (List)params[0];
        this.notFoundList = (List)params[1];
        return this;
    }

    @Override
    public String getKey() {
        return "APP_UPDATE_BASE_PROTOCOL";
    }
    @Override
    protected int requestNetwork(boolean unknownParam) {
        // Page i covers [i*pageSize, min((i+1)*pageSize, totalCount)), so for 45 apps and size 20
        // the last page covers 40 to 45. subList returns views backed by appList.
        for (int i = 0; i < pageCount; i++) {
            int startIndex = i*pageSize;
            List temp_list = null;
            int endIndex;
            if(totalCount-startIndex>pageSize)
                endIndex = i*pageSize+pageSize;
            else endIndex = i*pageSize+(totalCount-startIndex);
            temp_list = appList.subList(startIndex, endIndex);
            Logger.logDebug("pageination soft update request: start="+startIndex+", end="+endIndex);
            // Each page gets its own lists and its own request, so the tasks share nothing until
            // the callback merges their results.
            List resultList = new ArrayList();
            List notFoundList = new ArrayList();
            SoftUpdatePageRequest new_request = new SoftUpdatePageRequest(context2,getPushInfo());
            SerialTaskExecutor.execute(
                new UpdatePageTask(this, new_request, temp_list, resultList, notFoundList),
                new UpdatePageCallback(this, resultList, notFoundList, new_request));
        }
        // wait until all pages have completed, at most 3000 * 20 ms
        for(int i = 0; i < 150*20; i++){
            if(!finished){
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }else break;
        }
        // If the wait ran out, the cache is still written with the pages that finished. timestamp
        // and expireInterval are set only by the last page's callback, so until it runs they keep
        // their earlier values.
        if(cacheRequest.isCacheEnabled()){
            RequestResult requestRes = super.createCacheWriter(new Object[0]);
            String cacheString = buildCacheString();
            requestRes.saveCache(timestamp, expireInterval, cacheString);
            Logger.logDebug("write soft update cache");
        }
        // The result is 200 whatever the outcome of the pages or the wait.
        return 200;
    }

    @Override
    protected int parseResponse(int statusCode, String responseString) {
        int code;
        try {
            JSONObject data = new JSONObject(responseString);
            String key = data.optString("KEY");
            // The stored entry must carry the page request's KEY. Any other key gives -4 and
            // leaves the lists as they were.
            if (!cacheRequest.getKey().equals(key)) {
                Logger.logError("Cache parse " + cacheRequest.getKey()
                        + ", but response " + key);
                code = -4;
            } else {
                clearLists();
                // The lists are cleared first because the page handler only appends.
                code = cacheRequest.handleResponse(200, data, new Object[] { updateList, notFoundList });
                Logger.logDebug("parseResponse app update size:"+updateList.size());
            }
        } catch (JSONException e) {
            Logger.logException(e);
            code = -3;
        }catch (NumberFormatException e) {
            Logger.logException(e);
            code = -3;
        }
        return code;
    }

    @Override
    protected JSONObject buildParams(JSONObject params, Object[] args) {
        // This request builds no parameters of its own; the page requests created in
        // requestNetwork carry the app data.
        return null;
    }

    @Override
    protected int handleResponse(int statusCode, JSONObject data, Object[] args) {
        return statusCode;
    }

    /**
     * Serialises updateList into rows under KEY, DATA, EXPIRED_INTERVAL and CODE 200. Scores are
     * doubled back to half steps, so 3.5 gives 7, and the tags are stored as JSON array text
     * inside each row. A JSONException returns null.
     */
    private String buildCacheString(){
        String cacheString = null;
        try {
            JSONArray dataArray = new JSONArray();
            AppTask info;
            for (Iterator iterator = updateList.iterator(); iterator.hasNext();){
                 info = (AppTask)iterator.next();
                 JSONArray item = new JSONArray();
                 item.put(info.getPackageName());
                 item.put(info.getId());
                 item.put(info.getScore()*2.0f);
                 item.put(info.getHalfStepScore());
                 item.put(info.getDownloadCount());
                 item.put(info.getDownloadRatio());
                 item.put(info.getName());
                 item.put(info.getEncryptedId());
                 item.put(info.getDownloadUrl());
                 item.put(info.getVersionName());
                 item.put(info.getVersionCode());
                 item.put(info.getSize());
                 JSONArray tagArray = new JSONArray();
                 for (Iterator iterator1 = info.getTags().iterator(); iterator1.hasNext(); tagArray.put((String)iterator1.next()));
                 item.put(tagArray.toString());
                 item.put(info.getSoftId());
                 item.put(info.hasDiff() ? 1 : 0);
                 item.put(info.getLibDiff());
                 dataArray.put(item);
            }
                JSONObject cacheJson = new JSONObject();
                cacheJson.put("KEY", cacheRequest.getKey());
                cacheJson.put("DATA", dataArray.toString());
                cacheJson.put("EXPIRED_INTERVAL", expireInterval);
                cacheJson.put("CODE", 200);
                cacheString = cacheJson.toString();
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        return cacheString;
    }

    @Override
    protected String getCacheKey(Object... params) {
        return cacheRequest.getKey();
    }
    
    private void clearLists() {
        if (updateList != null) updateList.clear();
        if (notFoundList != null) notFoundList.clear();
    }
}

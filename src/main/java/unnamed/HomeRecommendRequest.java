/*
 * Loads the home recommendation screen as one batch of three sub-requests and turns the result
 * into one ordered app list, filling empty slots from depot data. handleResponse either restores
 * both lists from the cache JSON or, for fresh network data, calls fillRecommendList, which walks
 * each group's items, fills null slots from that group's depot and records the slots it cannot
 * fill. FillBackupTask completes those in the background through repeated fillBackupItems rounds,
 * after which FillCallback reports to listener2 and rewrites the cache. The maps, offsets,
 * usedAppIds and flags are instance state shared by every round.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It listens to its own background refresh: fetchRecommend registers it as its listener, so
 * refreshed data lands in onDataReady, while listener2 is the outside consumer.
 */
public class HomeRecommendRequest extends BatchRequest implements RefreshListener {

    public void setListener2(RefreshListener listener) {
        this.listener2 = listener;
    }

    /**
     * Outside consumer of the filled lists; when it is null, onDataReady and FillCallback do
     * nothing, so neither the background result nor the rewritten cache is produced.
     */
    RefreshListener listener2;

    /**
     * Category id from fetchRecommend, reused as the PATH of every backup request.
     */
    private String requestKey;
    /**
     * Maps a group title to that group's remaining depot items; items are removed from the front
     * as they are used.
     */
    private Map extentItemMap = new HashMap();
    /**
     * Titles whose depot is treated as exhausted: a page of fewer than 10 items, or a requested
     * title that returned no group. Such groups draw from the all-depot instead.
     */
    private Set extentFullSet = new HashSet();
    /**
     * Titles with unfilled slots, in the order they first went unfilled; fillFromDepots walks this
     * list and drops a title once its slots are done.
     */
    private List pendingExtentIds = new LinkedList();
    /**
     * Package names placed by addUniqueItem; through it a package is placed at most once across
     * all rounds.
     */
    private List usedAppIds = new LinkedList();
    /**
     * Maps a group title to its still-empty layout positions, lowest first; the same map is passed
     * to FillBackupTask and fillBackupItems.
     */
    Map unfilledPositions = new HashMap();
    /**
     * Maps a group title to its selected flag so later rounds filter the same way; a missing entry
     * counts as selected.
     */
    private Map extentFilterMap = new HashMap();
    /**
     * Recommend subjects filled by RecommendRequest and written to the cache.
     */
    List cacheList = new LinkedList();
    /**
     * Groups from HomeExtentAdRequest; fillRecommendList walks them as the layout, and
     * containsAppInDepot rejects any backup app already listed in them.
     */
    private List extentDepotList = new LinkedList();
    /**
     * Groups from ExtentDepotRequest, indexed into extentItemMap.
     */
    private List allDepotList = new LinkedList();
    /**
     * All-depot items gathered over the rounds; fillFromAllDepot removes what it takes, so
     * leftovers carry into the next round.
     */
    private List backupItems = new LinkedList();
    /**
     * Offset for ExtentDepotAllRequest, advanced by 24 while full pages come back.
     */
    private int extentOffset = 0;
    /**
     * Offset for ExtentDepotRequest, advanced by 10 after a non-empty answer.
     */
    private int allOffset = 0;
    /**
     * True when the last depot answer recorded had no groups; in that case only the all-depot is
     * requested.
     */
    private boolean extentDepotEmpty = false;
    /**
     * Set when an all-depot page held fewer than 24 items, which stops further all-depot requests.
     */
    private boolean allDepotEnd = false;
    /**
     * True while the lists came from the cache JSON; handleResponse then skips filling so that
     * onDataReady does it after the background refresh.
     */
    boolean fromCache;
    /**
     * Set when the first pass leaves no slots, when a round fills the last slot, or when the round
     * limit is hit; onDataReady saves the cache only if it is set.
     */
    private boolean fillCompleted;
    /**
     * Counts fillBackupItems rounds over the life of this instance.
     */
    private int backupRequestCount;
    private InstalledAppCache filter;
    /**
     * Final app list; replaced by the cache contents, by fillRecommendList, or by FillCallback's
     * background result.
     */
    List resultList;

    public HomeRecommendRequest(Context c) {
        super(c);
        this.fillCompleted = false;
        this.fromCache = false;
        this.filter = InstalledAppCache.getInstance(this.context);
    }

    /**
     * Resets the per-fetch flags, builds the three sub-requests for the category and runs them as
     * one batch, then copies the lists into the caller's lists and returns the batch status. When
     * a stale cache was served, these copies hold the cached data and newer data arrives later
     * through listener2.
     */
    public int fetchRecommend(List recommendList, List appList, int requestType, int batchesNum, String categoryId) {
        this.fromCache = false;
        this.fillCompleted = false;
        this.requestKey = categoryId;
        RecommendRequest recommendRequestRef = new RecommendRequest(this.context);
        recommendRequestRef.setPath(categoryId);
        recommendRequestRef.setParams(new Object[0])
                           .setResponseParams(this.cacheList);

        HomeExtentAdRequest extentAdRequestRef = new HomeExtentAdRequest(this.context);
        extentAdRequestRef.setPath(categoryId);
        extentAdRequestRef.setParams(new Object[0])
                          .setResponseParams(this.extentDepotList);

        ExtentDepotRequest extentDepotRequestRef = new ExtentDepotRequest(this.context);
        extentDepotRequestRef.setPath(this.requestKey);
        // Offset and a page size of 10; recordExtentItems treats a group that returns fewer than
        // 10 items as exhausted.
        extentDepotRequestRef.setParams(new Object[]{allOffset,
                                                     Integer.valueOf(10)})
                             .setResponseParams(this.allDepotList);

        // Makes this object the BaseRequest listener, so a background refresh reports to
        // onDataReady.
        setListener(this);
        // The requests are also the response params, so handleResponse and onDataReady can read each
        // sub-request's status by index.
        int i = setParams(new Object[]{recommendRequestRef,
                                              extentAdRequestRef,
                                              extentDepotRequestRef})
                      .setResponseParams(new Object[]{recommendRequestRef,
                                                             extentAdRequestRef,
                                                             extentDepotRequestRef})
                      .execute();
        // cacheList is filled in place by the sub-request or the cache branch; resultList stays
        // null when no fill has run.
        if (null != this.cacheList)
            recommendList.addAll(this.cacheList);

        if (null != this.resultList)
            appList.addAll(this.resultList);

        return i;
    }

    @Override
    protected JSONObject buildParams(JSONObject jsonParams, Object[] objectParams) throws JSONException {
        return super.buildParams(jsonParams, objectParams);
    }

    /**
     * A body with FLG is the cache JSON that CacheSaveRequest wrote: it restores both lists and
     * always reports 200. Any other body goes to the batch handler. On 200 the first two
     * sub-requests are checked and the first error status among them is returned instead, and
     * filling starts only when both succeeded and the data did not come from the cache.
     */
    @Override
    protected int handleResponse(int statusCode, JSONObject json, Object[] responseParams)
            throws JSONException {
        int response;
        if ((null != json) && (json.optBoolean("FLG"))) {
            Logger.info("[home] use cache data!");
            Object[] dataList = parseCacheJson(json);

            // A null or wrongly sized result leaves both lists as they were, and 200 is still
            // returned.
            if ((null != dataList) && (dataList.length == 2)) {
                this.cacheList.clear();
                this.cacheList.addAll((List) dataList[0]);

                this.resultList = ((List) dataList[1]);

                this.fromCache = true;
            }
            else {
                Logger.warn("Did not find the recommended cache data!");
            }
            response = 200;
        }
        else {
            Logger.info("[home] use net data!");
            response = super.handleResponse(statusCode, json, responseParams);

            if (response == 200) {
                // The depot answered, so the next depot page starts 10 items further on.
                if (this.allDepotList.size() > 0) {
                    this.allOffset += 10;
                }

                // Only indexes 0 and 1, the recommend and extent ad requests, are checked; a
                // failing depot request does not stop filling.
                BaseRequest extentDepotRequestRef = findValidResponse(responseParams, 0, 2);

                if (null != extentDepotRequestRef) {
                    response = extentDepotRequestRef.statusCode;
                }
                else if (!this.fromCache) {
                    this.resultList = fillRecommendList(this.extentDepotList,
                            this.allDepotList);
                }
            }
        }

        return response;
    }

    // Returns the first request in the range whose status is an error, or null.
    private BaseRequest findValidResponse(Object[] objects, int fromIndex, int toInedx) {
        BaseRequest extentDepotRequestRef = null;

        // Requires at least fromIndex plus toInedx entries, and the three-request array passes
        // with 0 and 2; otherwise the error is logged and null is returned, which callers read as
        // no error.
        if ((null != objects) && (objects.length >= fromIndex + toInedx)) {
            for (int i = fromIndex; i < toInedx; ++i) {
                extentDepotRequestRef = (BaseRequest) objects[i];

                if (isErrorStatus(extentDepotRequestRef.statusCode)) {
                    break;
                }

                extentDepotRequestRef = null;
            }
        }
        else {
            Logger.error("[getServerErrorProt] use the null or overrange params!");
        }

        return extentDepotRequestRef;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * A fixed key, so every category shares one cache entry.
     */
    @Override
    protected String getCacheKey(Object... params) {
        return "HOME_RECOMMEND_APP_LIST";
    }

    /**
     * Returns the CacheSaveRequest that saves this request's lists; FillCallback and onDataReady
     * cast the result to it.
     */
    @Override
    protected RequestResult createCacheWriter(Object... params) {
        return new CacheSaveRequest(this, this.context,
                getCacheKey(params));
    }

    /**
     * Returns null if either list is null. KEY is this request's key so parseResponse accepts the
     * entry on read, and FLG routes it to the cache branch of handleResponse.
     */
    String buildCacheJson(List cacheList, List appInfoList) {
        String cacheJsonStr = null;

        if ((null != appInfoList) && (null != cacheList)) {
            JSONObject cacheJsonObject = new JSONObject();

            try {
                cacheJsonObject.put("FLG", true);
                cacheJsonObject.put("KEY", getKey());

                // With 204, parseResponse hands handleResponse a null object, so an empty cache goes
                // down the network branch instead of the FLG branch.
                if ((appInfoList.size() > 0) || (cacheList.size() > 0)) {
                    cacheJsonObject.put("CODE", 200);
                }
                else {
                    cacheJsonObject.put("CODE", 204);
                }

                JSONArray recommendArray = new JSONArray();
                cacheJsonObject.put("RECOMMEND_DATA", recommendArray);

                Iterator recommendItemIterator = cacheList.iterator();

                while (recommendItemIterator.hasNext()) {
                    ItemInfo tip = (ItemInfo) recommendItemIterator.next();

                    if (null != tip) {
                        JSONArray contents = new JSONArray();
                        // Each subject is stored as a four-element array of position, name, label
                        // and path.
                        contents.put(0, tip.getPosition())
                                .put(1, tip.getName()).put(2, tip.getLabel())
                                .put(3, tip.getPath());
                        recommendArray.put(contents);
                    }
                }

                JSONArray dataArray = new JSONArray();
                cacheJsonObject.put("DATA", dataArray);

                Iterator appInfoIterator = appInfoList.iterator();

                while (appInfoIterator.hasNext()) {
                    AppInfo appInfo = (AppInfo) appInfoIterator.next();

                    if (null != appInfo) {
                        JSONArray appArray = new JSONArray();
                        // Each app is an array with fixed indexes, and JSONArray.put pads any
                        // skipped index. The rating is doubled, so 4.5 is written as 9.0, and
                        // download count and size are written as strings.
                        appArray.put(0, appInfo.getAppId()).put(1, appInfo.getIconUrl())
                                .put(2, appInfo.getAppName()).put(3,
                                appInfo.getRating() * 2.0F).put(10,
                                String.valueOf(appInfo.getDownloadCount())).put(14, appInfo.getVersionName())
                                .put(5, appInfo.getAuthor()).put(7, appInfo.getPackageName())
                                .put(9,
                                String.valueOf(appInfo.getSize()));
                        appArray.put(15, appInfo.getUpdateTime()).put(13, appInfo.getVersionCode());
                        appArray.put(18, appInfo.getBadge());
                        appArray.put(12, appInfo.getDownloadUrl());
                        JSONArray tagsArray = buildTagsJson(appInfo);
                        appArray.put(16, tagsArray);
                        dataArray.put(appArray);
                    }
                }
            }
            catch (JSONException e) {
                // A JSON error is only logged; the partly built object is still returned as text.
                Logger.logException(e);
            }
            cacheJsonStr = cacheJsonObject.toString();
        }
        return cacheJsonStr;
    }

    /**
     * Null tags give an empty array rather than a missing field.
     */
    public static JSONArray buildTagsJson(AppInfo appInfo) {
        JSONArray tagsArray = new JSONArray();
        List tags = appInfo.getTags();

        if (null != tags) {
            Iterator i = tags.iterator();

            while (i.hasNext()) {
                String tag = (String) i.next();
                tagsArray.put(tag);
            }
        }
        return tagsArray;
    }

    /**
     * Each section is read on its own: a missing or broken RECOMMEND_DATA or DATA is logged and
     * leaves that list empty or partial while the other still loads. Returns null only for a null
     * object.
     */
    private Object[] parseCacheJson(JSONObject jsonObject) {
        Object[] result = null;

        if (jsonObject == null) {
            Logger.error("[parseCacheJSONstr] with the null param!");
        }
        else {
            List cacheData = new LinkedList();
            String jsonArray = jsonObject.optString("RECOMMEND_DATA");

            try {
                JSONArray arr = new JSONArray(jsonArray);

                for (int i = 0; i < arr.length(); ++i) {
                    JSONArray jsonarray = arr.getJSONArray(i);
                    cacheData.add(RecommendRequest.parseSubject(jsonarray));
                }
            }
            catch (JSONException e) {
                Logger.logException(e);
            }

            List appInfoList = new LinkedList();
            jsonArray = jsonObject.optString("DATA");

            try {
                JSONArray arr = new JSONArray(jsonArray);

                for (int i = 0; i < arr.length(); ++i) {
                    JSONArray jsonarray = arr.getJSONArray(i);
                    appInfoList.add(AppListRequest.parseApp(jsonarray));
                }
            }
            catch (JSONException e) {
                Logger.logException(e);
            }
            result = new Object[]{cacheData, appInfoList};
        }
        return result;
    }

    /**
     * Stores each group's items under its title, marks groups with fewer than 10 items as
     * exhausted, and removes each returned title from extentIds. The titles left in extentIds,
     * requested but not returned, are marked exhausted too. A null or empty list sets
     * extentDepotEmpty instead.
     */
    private void recordExtentItems(List extentDepotList, List extentIds) {
        if ((null != extentDepotList) && (extentDepotList.size() > 0)) {
            Iterator groupIterator = extentDepotList.iterator();

            while (groupIterator.hasNext()) {
                SelectableGroup group = (SelectableGroup) groupIterator.next();
                List groupItemList = group.getItems();
                // A later answer for the same title replaces the earlier list, including items not
                // yet used.
                this.extentItemMap.put(group.getTitle(), groupItemList);

                if ((null == groupItemList) || (groupItemList.size() < 10)) {
                    this.extentFullSet.add(group.getTitle());
                }

                if (null != extentIds) {
                    extentIds.remove(group.getTitle());
                }
            }

            this.extentDepotEmpty = false;
        }
        else {
            this.extentDepotEmpty = true;
        }

        if (null != extentIds) {
            this.extentFullSet.addAll(extentIds);
        }
    }

    /**
     * Flattens the groups into one list in walk order. pos counts every slot, filled or not, so a
     * slot that stays empty keeps its index for later insertion: items [A, null, C] with nothing
     * to fill give [A, C] and position 1, and a backup D inserted later at 1 gives [A, D, C]. The
     * list is returned at once; if any positions remain, the backup rounds run on a copy in the
     * background.
     */
    private List fillRecommendList(List recommendList, List allDepotList) {
        // Depot groups are indexed first so that each empty slot can draw from its own group's
        // items.
        recordExtentItems(allDepotList, null);

        List allFilledList = new LinkedList();
        int pos = 0;

        Iterator groupIterator = recommendList.iterator();

        while (groupIterator.hasNext()) {
            SelectableGroup eid = (SelectableGroup) groupIterator.next();
            List filledItemList = eid.getItems();
            String extentId = eid.getTitle();
            this.extentFilterMap.put(extentId, eid.isSelected());

            List extentDepotList = (List) this.extentItemMap.get(extentId);

            if (null != filledItemList) {
                for (int i = 0; i < filledItemList.size(); ++i) {
                    AppInfo appInfo = (AppInfo) filledItemList.get(i);

                    if (null == appInfo) {
                        // An empty slot is filled from the extent depot of its group
                        boolean itemFilled = false;
                        // Depot items are taken from the front and removed whether they are used
                        // or not, so a skipped or duplicate item is never tried again.
                        while ((null != extentDepotList) && (extentDepotList.size() > 0)) {
                            AppInfo depotAppInfo = (AppInfo) extentDepotList.remove(0);

                            // Skip null items and, when the group filters, the items the filter rejects
                            if ((null == depotAppInfo) || ((eid.isSelected()) && (
                                    (!eid.isSelected()) || (this.filter
                                                                   .matchesVersion(depotAppInfo
                                                                                      .getPackageName(),
                                            depotAppInfo
                                                    .getVersionCode(),
                                            true))))) {
                                continue;
                            }

                            // The position equals the list size, so the item is appended; earlier
                            // unfilled slots are inserted later at their own indexes.
                            if (addUniqueItem(allFilledList,
                                    depotAppInfo,
                                    allFilledList.size())) {
                                Logger
                                        .info(new StringBuilder().append(
                                                "[home] Fill ")
                                                              .append(depotAppInfo
                                                                              .getAppName())
                                                              .append(" at extentid: ").append(
                                                        extentId)
                                                              .append(" position:").append(
                                                        pos)
                                                              .toString());
                                itemFilled = true;
                                break;
                            }
                            Logger
                                    .warn(new StringBuilder().append("repeat item: ")
                                                          .append(depotAppInfo
                                                                          .getAppName())
                                                          .append(
                                                                  " at extentid: ")
                                                          .append(extentId)
                                                          .append(
                                                                  "  in extent depot!")
                                                          .toString());
                        }

                        if (!itemFilled) {
                            Logger
                                    .warn(new StringBuilder().append("no find backup app can be filled at extentid: ")
                                                          .append(extentId)
                                                          .append(
                                                                  " position:")
                                                          .append(pos)
                                                          .append(", after filter the app:")
                                                          .append(null == appInfo ? "null" : appInfo
                                                                  .getAppName())
                                                          .toString());
                            // A group's first unfilled slot also queues its title, which fixes the
                            // order that fillFromDepots uses later.
                            if (!this.unfilledPositions.containsKey(extentId)) {
                                this.unfilledPositions.put(extentId, new LinkedList());
                                this.pendingExtentIds.add(extentId);
                            }

                            ((List) this.unfilledPositions.get(extentId))
                                    .add(Integer.valueOf(pos));
                            // The null entry is removed from the group's own list and i is stepped
                            // back so the next item is not skipped; pos still advances.
                            filledItemList.remove(i);

                            --i;
                        }
                    }
                    else {
                        allFilledList.add(appInfo);
                    }

                    ++pos;
                }
            }
        }

        // The background list starts empty; FillBackupTask copies the filled items into it before
        // the rounds, and FillCallback delivers it.
        if (this.unfilledPositions.size() > 0) {
            LinkedList cacheData = new LinkedList();
            FillCallback homeRecommendCallback = new FillCallback(this, cacheData);

            TaskExecutor.postWithCallback(new FillBackupTask(this, cacheData,
                    allFilledList),
                    homeRecommendCallback);
        }
        else {
            // With nothing left to fill, onDataReady may save the cache right away.
            this.fillCompleted = true;
            Logger.warn("filled complete at first request!");
        }

        return allFilledList;
    }

    /**
     * One backup round, then recursion. It asks the extent depot for groups not yet exhausted and,
     * if needed and not ended, asks for an all-depot page, fills slots with fillFromDepots and
     * calls itself while slots remain. It stops after 20 rounds, when there is nothing left to
     * request, or when the batch status is not 200; only the limit and a complete fill set
     * fillCompleted.
     */
    void fillBackupItems(List filledItems,
            Map unfilledPositions) {
        // The count is compared before it is incremented: calls seeing 0 to 19 proceed, so at most
        // 20 rounds run and the 21st call only marks the fill complete.
        if (this.backupRequestCount++ >= 20) {
            this.fillCompleted = true;

            Logger.warn("request backup data  reach the limit(20)!");
        }
        else {
            Logger.warn("previous requested extent backup item is not enough!");
            List extentBackupList = new ArrayList();
            ArrayList needRequestExtentIdArray = new ArrayList();
            List allBackupList = new ArrayList();
            boolean canRequestAllDepot = false;

            // With an empty extent depot only the all-depot can help, and only if it has not
            // ended.
            if (this.extentDepotEmpty) {
                Logger.warn("no data  in extent-depot!");
                canRequestAllDepot = canRequestAllDepot | !this.allDepotEnd;
            }
            else {
                Iterator eidIterator = unfilledPositions.keySet().iterator();

                while (eidIterator.hasNext()) {
                    String eid = (String) eidIterator.next();

                    // A group not yet exhausted asks the extent depot again; an exhausted group
                    // asks the all-depot instead.
                    if (!this.extentFullSet.contains(eid)) {
                        needRequestExtentIdArray.add(eid);
                    }
                    else {
                        canRequestAllDepot |= !this.allDepotEnd;
                    }
                }
            }

            if ((needRequestExtentIdArray.size() == 0) && (!canRequestAllDepot)) {
                Logger.warn("no data  in extent-depot and all-depot!");
            }
            else {
                ExtentDepotRequest buildRequest;
                ExtentDepotAllRequest extentDepotRequest;

                if (needRequestExtentIdArray.size() > 0) {
                    String[] backupRequest = (String[]) needRequestExtentIdArray
                            .toArray(new String[needRequestExtentIdArray.size()]);
                    buildRequest = new ExtentDepotRequest(this.context);
                    buildRequest.setPath(this.requestKey);
                    // Same offset and page size as the first depot request, plus the titles that
                    // still need items.
                    buildRequest.setParams(new Object[]{allOffset, Integer.valueOf(10), backupRequest})
               .setResponseParams(extentBackupList);
                }
                else {
                    buildRequest = null;
                }

                if (canRequestAllDepot) {
                    extentDepotRequest = new ExtentDepotAllRequest(this.context);
                    extentDepotRequest.setPath(this.requestKey);
                    // An all-depot page of 24 starting at extentOffset.
                    extentDepotRequest.setParams(new Object[]{extentOffset, Integer.valueOf(24)}).setResponseParams(allBackupList);
                }
                else {
                    extentDepotRequest = null;
                }

                Object[] requests;
                if ((null != buildRequest) && (null != extentDepotRequest)) {
                    requests = new Object[]{buildRequest, extentDepotRequest};
                }
                else if (null != buildRequest) {
                    requests = new Object[]{buildRequest};
                }
                else if (null != extentDepotRequest) {
                    requests = new Object[]{extentDepotRequest};
                }
                else {
                    requests = null;
                }

                BatchRequest batchRequest = new BatchRequest(this.context);
                // The same array serves as params and response params, as in fetchRecommend.
                batchRequest.setParams(requests).setResponseParams((Object[]) requests);

                // Runs synchronously within the round; a status other than 200 ends the rounds
                // with nothing filled.
                if (200 == batchRequest.execute()) {
                    this.backupItems.addAll(allBackupList);

                    if (null != extentDepotRequest) {
                        // A short page means the all-depot has ended: 18 items, for example, leave
                        // extentOffset unchanged and block later all-depot requests.
                        this.allDepotEnd = (allBackupList.size() < 24);

                        if (!this.allDepotEnd) {
                            this.extentOffset += 24;
                        }
                    }

                    if (extentBackupList.size() > 0) {
                        this.allOffset += 10;
                    }

                    this.fillFromDepots(filledItems, extentBackupList,
                            this.backupItems, needRequestExtentIdArray);

                    // fillFromDepots removes finished groups from this same map, so its size
                    // counts only the groups with empty slots.
                    if (unfilledPositions.size() > 0) {
                        this.fillBackupItems(filledItems, unfilledPositions);
                    }
                    else {
                        this.fillCompleted = true;
                        Logger.info("[home] filled complete!");
                    }
                }
            }
        }
    }

    /**
     * Records the new depot answer, then for each pending group in queue order takes depot items
     * from the front and puts accepted ones at the group's earliest empty position. A group with
     * no depot entry goes straight to the all-depot, and a group with slots left after its depot
     * runs dry goes there too if it is exhausted. Groups with no slots left are dropped from the
     * queue and from unfilledPositions, and filledItems is filled in place and returned.
     */
    private List fillFromDepots(List filledItems,
            List extentBackupList,
            List allBackupList, List needRequestExtentIdArray) {
        recordExtentItems(extentBackupList, needRequestExtentIdArray);

        for (Iterator eidIterator = this.pendingExtentIds.iterator(); eidIterator
                .hasNext(); ) {
            String eid = (String) eidIterator.next();
            List positionList = (List) this.unfilledPositions.get(eid);

            if (null != positionList) {
                List extentDepotList = (List) this.extentItemMap.get(eid);
                Boolean isFilterSelected = (Boolean) this.extentFilterMap
                                                              .get(eid);

                // A group that fillRecommendList never saw is filtered as if selected.
                if (null == isFilterSelected) {
                    isFilterSelected = Boolean.valueOf(true);
                }

                if (null != extentDepotList) {
                    while (extentDepotList.size() > 0) {
                        AppInfo depotAppInfo = (AppInfo) extentDepotList
                                .remove(0);

                        // Skip null items and, when the group filters, the items the filter rejects
                        if ((null == depotAppInfo) || ((isFilterSelected.booleanValue())
                                &&
                                (
                                (!isFilterSelected.booleanValue()) || (this.filter
                                                                               .matchesVersion(depotAppInfo
                                                                                          .getPackageName(),
                                        depotAppInfo
                                                .getVersionCode(),
                                        true))))) {
                            continue;
                        }

                        // Positions are used in the order they were recorded, lowest first within
                        // a group.
                        int position = ((Integer) positionList.get(0))
                                            .intValue();

                        if (addUniqueItem(filledItems, depotAppInfo,
                                position)) {
                            Logger
                                    .info(new StringBuilder().append(
                                            "[home] Fill ")
                                                                  .append(
                                                                          depotAppInfo
                                                                                  .getAppName())
                                                                  .append(
                                                                          " at extentid: ")
                                                                  .append(
                                                                          eid)
                                                                  .append(
                                                                          " position:")
                                                                  .append(
                                                                          position)
                                                                  .append(
                                                                          " from extent depot!")
                                                                  .toString());
                            // A position is used up only after a successful insert; a duplicate
                            // leaves it for the next item.
                            positionList.remove(0);

                            if ((null != positionList) && (positionList
                                                                   .size() == 0)) {
                                break;
                            }
                        }
                        else {
                            Logger
                                    .warn(new StringBuilder().append(
                                            "repeat item: ")
                                                                  .append(
                                                                          depotAppInfo
                                                                                  .getAppName())
                                                                  .append(
                                                                          " at extentid: ")
                                                                  .append(
                                                                          eid)
                                                                  .append(
                                                                          "  in extent depot!")
                                                                  .toString());
                        }
                    }

                    // A group whose depot ran dry but is not exhausted keeps its slots for the
                    // next round's depot request.
                    if ((positionList.size() > 0) &&
                        (
                        this.extentFullSet
                                .contains(eid))) {
                        this.fillFromAllDepot(filledItems, allBackupList,
                                positionList,
                                isFilterSelected, eid);
                    }
                }
                else {
                    this.fillFromAllDepot(filledItems, allBackupList,
                            positionList,
                            isFilterSelected, eid);
                }

                if (positionList.size() == 0) {
                    eidIterator.remove();
                    this.unfilledPositions.remove(eid);
                    Logger
                            .info(new StringBuilder().append(
                                    "[home] fill completed at extent:")
                                                  .append(
                                                          eid)
                                                  .append(" and remove it!")
                                                  .toString());
                }
            }
        }

        return filledItems;
    }

    /**
     * Fills the group's remaining positions from the shared all-depot list in the same way, taking
     * items from the front and applying the group's filter; it stops when the positions or the
     * list run out.
     */
    private void fillFromAllDepot(List filledItems,
            List allDepotList, List positionList,
            Boolean isFilterSelected, String extentId) {
        while (allDepotList.size() > 0) {
            AppInfo appInfo = (AppInfo) allDepotList.remove(0);

            if (null == appInfo) continue;
            // Same filter as the extent depot: when the group is selected, an item for which
            // matchesVersion returns true is skipped.
            if ((isFilterSelected.booleanValue())
                    && (
                    (!isFilterSelected.booleanValue()) || (this.filter
                                                                   .matchesVersion(appInfo
                                                                              .getPackageName(),
                            appInfo
                                    .getVersionCode(),
                            true)))) continue;

            int currentPosition = ((Integer) positionList.get(0))
                                          .intValue();

            if (addUniqueItem(filledItems, appInfo, currentPosition)) {
                Logger
                        .info(new StringBuilder().append(
                                "[home] Fill ")
                                                              .append(appInfo
                                                                              .getAppName())
                                                              .append(
                                                                      " at extentid: ")
                                                              .append(
                                                                      extentId)
                                                              .append(
                                                                      " position:")
                                                              .append(
                                                                      currentPosition)
                                                              .append(
                                                                      " from all depot!")
                                                              .toString());

                positionList.remove(0);

                if ((null != positionList) && (positionList.size() == 0)) {
                    break;
                }
            }
            else {
                Logger.warn(new StringBuilder().append(
                        "repeat item: ").append(appInfo.getAppName())
                                                .append("  in all depot!")
                                                .toString());
            }
        }
    }

    /**
     * Accepts an app only if its package was not placed before and does not appear in any extent
     * ad group. It is inserted at position, or appended when the list is not that long yet, so
     * position 7 in a five-item list makes it the sixth item.
     */
    private boolean addUniqueItem(List allFilledList, AppInfo appInfo, int position) {
        boolean itemAdded = false;

        if ((null != appInfo) && (!this.usedAppIds.contains(appInfo.getPackageName())) &&
            (
            (!containsAppInDepot(appInfo.getPackageName())))) {
            if (allFilledList.size() <= position) {
                allFilledList.add(appInfo);
            }
            else {
                allFilledList.add(position, appInfo);
            }

            this.usedAppIds.add(appInfo.getPackageName());
            itemAdded = true;
        }

        return itemAdded;
    }

    /**
     * Linear scan of every item in every extent ad group for a matching package name.
     */
    private boolean containsAppInDepot(String keyValue) {
        if (null != this.extentDepotList) {
            Iterator groupIterator = this.extentDepotList.iterator();

            while (groupIterator.hasNext()) {
                SelectableGroup group = (SelectableGroup) groupIterator.next();

                if (null != group) {
                    List itemList = group.getItems();

                    if (null != itemList) {
                        Iterator itemIterator = itemList.iterator();

                        while (itemIterator.hasNext()) {
                            AppInfo item = (AppInfo) itemIterator.next();

                            if ((null != item) && (item.getPackageName().equals(keyValue))) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * No action when a refresh starts.
     */
    @Override
    public void onRefreshStart() {
    }

    /**
     * Gets the background refresh result through ResponseCallback after a stale cache was served.
     * Unless listener2 is null or the batch status is an error, it picks up the first sub-request
     * error if any, fills from the refreshed lists, and hands listener2 the filled list and the
     * subjects. The cache is rewritten here only if no slots were left; otherwise FillCallback
     * saves it after the background rounds.
     */
    @Override
    public void onDataReady(int code, Object... data) {
        int response = code;
        if ((null != this.listener2) && (!isErrorStatus(response))) {
            BaseRequest extentDepotRequestRef = findValidResponse(data, 0,
                    2);

            if (null != extentDepotRequestRef) {
                response = extentDepotRequestRef.statusCode;
            }

            this.resultList = fillRecommendList(this.extentDepotList,
                    this.allDepotList);
            this.listener2.onDataReady(response, new Object[]{this.resultList,
                                                                     this.cacheList});
            this.fromCache = false;
            Logger.error(new StringBuilder().append("[home] onCacheRefreshed mFillCompleted ").append(
                    this.fillCompleted)
                                             .toString());

            if (this.fillCompleted) {
                CacheSaveRequest dataCache = (CacheSaveRequest) createCacheWriter(new Object[0]);
                dataCache.saveCache(getRequestTime(),
                        getExpiredInterval(), null);
            }
        }
    }
}

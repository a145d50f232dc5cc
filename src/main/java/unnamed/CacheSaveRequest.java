/*
 * Cache writer made by HomeRecommendRequest.createCacheWriter. It keeps that request so each save
 * reads the lists as they stand at write time, and the FLG in the written JSON sends later reads
 * to the cache branch of handleResponse.
 */
package unnamed;

import android.content.Context;

class CacheSaveRequest extends FileCache {
    final HomeRecommendRequest home;

    CacheSaveRequest(HomeRecommendRequest home, Context c, String key) {
        super(c, key);
        this.home = home;
    }

    // Stores the filled home lists instead of the raw response.
    @Override
    public boolean saveCache(long requestTime, long expiredInterval, String rawData) {
        Logger.info("[home] save cache to file!");
        return super.saveCache(requestTime, expiredInterval,
                home.buildCacheJson(home.cacheList, home.resultList));
    }
}

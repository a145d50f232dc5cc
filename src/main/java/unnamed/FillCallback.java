/*
 * Completion callback for FillBackupTask: once the background rounds finish, it hands their list
 * to listener2, makes it the request's resultList and rewrites the cache.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

class FillCallback implements Callback {
    final HomeRecommendRequest home;
    final List allFilledList;

    FillCallback(HomeRecommendRequest home, List allFilledList) {
        this.allFilledList = allFilledList;
        this.home = home;
    }

    @Override
    public void onComplete() {
        if (null != home.listener2) {
            home.listener2.onDataReady(this.home.statusCode,
                    new Object[]{this.allFilledList});
            this.home.fromCache = false;

            // resultList is refilled in place when it exists, and it must be set before the save
            // because CacheSaveRequest writes from it; that writer ignores the null raw body.
            if (null == this.home.resultList) {
                this.home.resultList = new LinkedList();
            }
            else {
                this.home.resultList.clear();
            }

            this.home.resultList.addAll(this.allFilledList);
            CacheSaveRequest dataCache = (CacheSaveRequest) home
                                                            .createCacheWriter(new Object[0]);
            dataCache.saveCache(this.home.getRequestTime(),
                    this.home.getExpiredInterval(), null);
        }
    }
}

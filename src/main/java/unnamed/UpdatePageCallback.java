/*
 * Merges one finished page into its SoftUpdateRequest and, when the last page arrives, marks the
 * whole run finished and records its cache timing.
 */
package unnamed;

import java.util.List;

class UpdatePageCallback implements Callback{
    final SoftUpdateRequest owner;
    final List pageResults;
    final List pageNotFound;
    final SoftUpdatePageRequest request;
    
    UpdatePageCallback(SoftUpdateRequest updateRequest,List pageResultList, List pageNotFoundList, SoftUpdatePageRequest pageRequest){
        super();
        owner = updateRequest;
        pageResults = pageResultList;
        pageNotFound = pageNotFoundList;
        request = pageRequest;
    }
    
    @Override
    public void onComplete() {

        final boolean lastPage;
        // The counter is incremented and compared under the same lock, so only one callback sees
        // completedPages equal to pageCount, even if pages complete concurrently.
        synchronized (owner) {
            owner.updateList.addAll(pageResults);
            owner.notFoundList.addAll(pageNotFound);
            owner.completedPages += 1;
            lastPage = owner.completedPages.intValue() == owner.pageCount;
        }
        if(lastPage){
            owner.finished = true;
            // The run's cache timestamp and expiry come from whichever page completed last.
            owner.timestamp = request.getRequestTime();
            owner.expireInterval = request.getExpiredInterval();
            Logger.logDebug("pageination soft update request over."
                    + "App update is "+owner.updateList.size()+",mTimestamp:"+owner.timestamp+",mExpireInterval:"+owner.expireInterval);
        }
    }

}

/*
 * Runs one page request on the executor, binding its slice of apps and its output lists before
 * executing it.
 */
package unnamed;

import java.util.List;

class UpdatePageTask implements Runnable{
    final SoftUpdateRequest owner;
    final SoftUpdatePageRequest request;
    final List pageItems;
    final List resultList;
    final List notFoundList;

    UpdatePageTask(SoftUpdateRequest updateRequest, SoftUpdatePageRequest pageRequest,List pageAppInfos,List resultList, List notFoundList){
        super();
        owner = updateRequest;
        request = pageRequest;
        pageItems = pageAppInfos;
        this.resultList = resultList;
        this.notFoundList = notFoundList;
    }
    
    @Override
    public void run() {
        request.setParams(new Object[] { pageItems })
            .setResponseParams(new Object[] { resultList,notFoundList })
            .execute();
        // completedPages is read without the owner's lock, so the logged number is only a
        // snapshot.
        Logger.logDebug("pageination soft update request No."+String.valueOf(owner.completedPages));   
    }
}

/*
 * Posted by executeRequest when it serves a cached body needing no update and needsRefresh is
 * true; sends a NotifyUseCacheRequest with that request's JSON, push info and path.
 */
package unnamed;

class ReportTask implements Runnable {
    final BaseRequest req;

    ReportTask(BaseRequest req) {
        this.req = req;
    }

    @Override
    public void run() {
        BaseRequest notifyServerRequest = new NotifyUseCacheRequest(req.context, req.pushInfo);
        notifyServerRequest.setPath(req.getPath());
        notifyServerRequest.setParams(new Object[]{req.buildRequestJson()})
                           .execute();
    }
}

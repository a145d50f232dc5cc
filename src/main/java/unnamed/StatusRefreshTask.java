/*
 * Background refresh for a stale cache: it reruns requestNetwork and stores the result in
 * statusCode.
 */
package unnamed;

class StatusRefreshTask implements Runnable {
    final BaseRequest req;

    StatusRefreshTask(BaseRequest req) {
        this.req = req;
    }

    @Override
    public void run() {
        req.statusCode = req.requestNetwork(req.shouldCache());
    }
}

/*
 * Runs after StatusRefreshTask and reports the request's new status and response params to its
 * listener.
 */
package unnamed;

class ResponseCallback implements Callback {
    final BaseRequest req;

    ResponseCallback(BaseRequest req) {
        this.req = req;
    }

    @Override
    public void onComplete() {
        req.notifyListener(req.statusCode, req.responseParams);
    }
}

/*
 * Reruns the page's createLoadMoreItem so the ads header matches newly delivered ads.
 */
package unnamed;

class ReloadHeaderTask implements Runnable {

final RecommendCacheListener2 listener;

ReloadHeaderTask(RecommendCacheListener2 listener){
	this.listener = listener;
}

@Override
public void run() {
	listener.page.createLoadMoreItem();
}
}

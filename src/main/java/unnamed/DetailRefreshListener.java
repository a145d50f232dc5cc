/*
 * Posts a DetailRefreshRunnable with the result arguments to the activity when a load reports code
 * 200; other codes are ignored.
 */
package unnamed;

class DetailRefreshListener implements RefreshListener {

    final DetailPage owner;
    DetailRefreshListener(DetailPage owner) {this.owner = owner;}

    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onDataReady(int code, Object ...args) {
        if(code == 200)
            this.owner.getActivity().post(new DetailRefreshRunnable(this,args));
    }
}

/*
 * Runs on the activity after a code-200 result and only logs a message when the first argument is
 * a non-empty list.
 */
package unnamed;

import java.util.List;

class UserDownOtherRefreshRunnable implements Runnable {

    final UserDownOtherListener listener;
    final Object[] args;

    UserDownOtherRefreshRunnable(UserDownOtherListener listener, Object[] args) {
        this.listener = listener;
        this.args = args;
    }

    @Override
    public void run() {
        // The first argument must be a List or null, or this cast throws.
        List params = (List) args[0];
        if(params!=null&&params.size()>0){
            Logger.log("detail UserDownOther onCacheRefreshed");
        }
    }
}

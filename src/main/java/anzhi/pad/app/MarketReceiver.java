package anzhi.pad.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Hands the broadcasts the manifest registers to MarketService: connectivity and boot as
 * EXTRA_OPT_TYPE 2 (the connectivity handler), package, media and the clear-notifications action
 * as 1 (the package handler). The received intent travels in EXTRA_INTENT.
 */
public class MarketReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action == null)
        {
            return;
        }
        int opt = ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
            || Intent.ACTION_BOOT_COMPLETED.equals(action) ? 2 : 1;
        Intent service = new Intent(context, MarketService.class);
        service.putExtra("EXTRA_OPT_TYPE", opt);
        service.putExtra("EXTRA_INTENT", intent);
        context.startService(service);
    }
}

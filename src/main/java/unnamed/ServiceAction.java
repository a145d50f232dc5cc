/*
 * Runnable that carries one service request and, when run, dispatches on its action code to a
 * MarketService handler or to the push manager.
 */
package unnamed;

import android.content.Intent;

import anzhi.pad.app.MarketService;

public class ServiceAction implements Runnable {
    final int    action;

    final Intent intent;

    final Intent intent2;

    final int    pushWhat;

    final MarketService  service;

    public ServiceAction(MarketService ams, int action, Intent intent, Intent intent2,
            int pushWhat) {
        super();
        this.service = ams;
        this.action = action;
        this.intent = intent;
        this.intent2 = intent2;
        this.pushWhat = pushWhat;
    }

    /**
     * Codes 1 and 2 pass intent to the package and connectivity handlers, and 3 passes intent2 to
     * the notification handler. Code 4 starts a push with a fixed key and pushWhat, and any other
     * code does nothing. Each handler gets the service and its application context.
     */
    @Override
    public void run() {
        switch (action) {
        case 1: {
            MarketService.onPackageEvent(service, service.getApplicationContext(),
                    intent);
            break;
        }

        case 2: {
            MarketService.onConnectivityEvent(service, service.getApplicationContext(),
                    intent);
            break;
        }

        case 3: {
            MarketService.onNotificationEvent(service, service.getApplicationContext(),
                    intent2);
            break;
        }
        case 4: {
            PushManager.getInstance(service.getApplicationContext()).startPush(
                    "KEY_AD_PUSH", pushWhat);
            break;
        }

        default:
            break;
        }
    }

}

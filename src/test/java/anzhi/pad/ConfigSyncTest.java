package anzhi.pad;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import unnamed.ConfigManager;
import unnamed.ConfigSyncManager;

/** The config sync's rules (in a JVM of its own: no other test's sync may be running). */
public class ConfigSyncTest extends MarketTestCase {
    @Test
    public void syncWhileOneRunsIsSkippedAndNewerConfigIsFetched() throws Exception {
        ConfigManager config = ConfigManager.getInstance(app);
        Field flag = ConfigSyncManager.class.getDeclaredField("syncing");
        flag.setAccessible(true);
        AtomicBoolean syncing = (AtomicBoolean) flag.get(ConfigSyncManager.getInstance(app));
        // A first sync logs in (the stand-in refuses it without a session, the request retries).
        ConfigSyncManager.getInstance(app).syncConfig(1000L, null);
        // Its runnable saves the sync time, then lets the next sync in.
        waitFor("first sync", () -> !config.isConfigDue(1001L) && !syncing.get());
        // As if no config were synced yet, so the server's CONFIG_TMS is newer.
        config.saveConfig(0, 0L, 0L);
        int syncs = server.received("PAD_CONFIG_SYNC").size();
        int configs = server.received("PAD_GET_CONFIG").size();
        ConfigSyncManager.getInstance(app).syncConfig(1234L, null);
        ConfigSyncManager.getInstance(app).syncConfig(1234L, null);
        // The sync time is saved once the sync and the config it found newer are fetched.
        waitFor("sync saved", () -> !config.isConfigDue(1234L + 1));
        assertEquals(syncs + 1, server.received("PAD_CONFIG_SYNC").size());
        assertEquals(configs + 1, server.received("PAD_GET_CONFIG").size());
    }
}

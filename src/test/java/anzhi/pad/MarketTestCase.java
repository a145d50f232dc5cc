package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import anzhi.pad.app.MarketService;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anzhi.pad.stub.MarketServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.BackgroundTask2;
import unnamed.AppInfo;
import unnamed.ConfigManager;
import unnamed.DownloadManager;
import unnamed.SoftDetailRequest;
import unnamed.StateHolder;

/** Runs the app under Robolectric against the market server stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTestCase {
    protected static MarketServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance(app).setApiUrl(server.apiUrl());
    }

    /**
     * Lets the app's background tasks end inside the test that started them: a task that saves
     * settings after its test, when the host has torn that test down, hangs there with the locks
     * it holds (a download's notification holds the download listeners, which the next test's
     * MarketApplication then waits for forever).
     */
    @After
    public void letBackgroundTasksEnd() {
        waitUntilNoThreadIn(BackgroundTask2.class);
    }

    /** Drops singletons, so the next getInstance makes new ones (as a restarted process would). */
    protected static void renew(Class<?>... singletons) throws ReflectiveOperationException {
        for (Class<?> type : singletons) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A catalogue app as the detail request fills it from the stand-in. */
    protected AppInfo detail(long id, String pkg) {
        AppInfo info = new AppInfo();
        SoftDetailRequest request = new SoftDetailRequest(app, null);
        request.setParams(Long.valueOf(id), pkg, Integer.valueOf(1), Integer.valueOf(0));
        request.setResponseParams(info, new StateHolder());
        assertEquals(200, request.execute());
        return info;
    }

    protected static int stateOf(DownloadManager manager, long id) {
        Integer state = manager.getStateById(id);
        return state == null ? -1 : state.intValue();
    }

    /** The texts that the shown text views of a view's tree show, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Waits until no thread runs code of the given class. */
    protected static void waitUntilNoThreadIn(Class<?> type) {
        waitFor("threads in " + type.getSimpleName() + " to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().equals(type.getName()))));
    }

    /** Runs the main looper and lets the app's own threads work until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends CONNECTIVITY_CHANGE to the manifest's receiver and plays the host for MarketService. */
    protected void broadcastNetwork(boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", network));
        runService(MarketService.class);
    }

    /** Plays the host: creates the next service the app started, which must be of the given class. */
    protected void runService(Class<? extends Service> type) {
        waitFor(type.getSimpleName() + " start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }
}

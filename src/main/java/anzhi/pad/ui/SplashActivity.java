/*
 * Shows the splash image while startup work runs, then opens MainActivity. onCreate queues an init
 * task and a LoginRunnable on SerialTaskExecutor and, unless the network is switching, arms a
 * three-second timer. A login result cancels the timer and enters the market, and enterMarket lets
 * only its first caller proceed. Static accessors expose private state and steps, such as the
 * lock, login and the finishing flag, to code outside the class. Back closes the splash once and
 * cancels the timer; all other keys are swallowed.
 */
package anzhi.pad.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import anzhi.pad.R;
import anzhi.pad.app.MarketApplication;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BaseActivity;
import unnamed.ConfigManager;
import unnamed.ConfigRequest;
import unnamed.DownloadManager;
import unnamed.HardwareInfo;
import unnamed.InitRunnable;
import unnamed.InstalledAppCache;
import unnamed.LoginRequest;
import unnamed.LoginRunnable;
import unnamed.LoginTimeoutTask;
import unnamed.Logger;
import unnamed.PostRomInfoRequest;
import unnamed.SerialTaskExecutor;
import unnamed.SplashEmptyRunnable;
import unnamed.SplashManager;
import unnamed.SplashStartAnimationRunnable;
import unnamed.TaskExecutor;

public class SplashActivity extends BaseActivity {

    /**
     * Static, so it persists across splash instances in the same process; only a
     * PostRomInfoRequest that returns 200 sets it.
     */
    private static boolean serverReachable = false;
    private InstalledAppCache appStore;
    private MarketApplication app;
    private ImageView splashImage;
    private BitmapDrawable splashDrawable;
    /**
     * Set once the market is entered; onResume then finishes this activity if it comes back to the
     * front.
     */
    private boolean entering;
    /**
     * Guards finish() in onBackKeyPressed so it runs once. It is also exposed through
     * getFinishingFlag.
     */
    private AtomicBoolean finishing = new AtomicBoolean(false);
    private ConfigManager configManager;
    private DownloadManager syncManager;
    private AnimationDrawable loadingAnimation;
    /**
     * Guards the creation of loginTask in startLoginFlow; getLock exposes it so other code can use
     * the same monitor.
     */
    private final Object lock = new Object();
    /**
     * Holds the three-second entry timeout, cancelled on a login result or a back press; a
     * cancelled java.util.Timer accepts no new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Flips to true on the first enterMarket call, so MainActivity is started only once even if
     * enterMarket is reached from several paths.
     */
    private AtomicBoolean entered = new AtomicBoolean(false);
    private LoginRunnable loginTask = null;

    public static int login(SplashActivity activity, String str, String str2,
            String str3) {
        return activity.loginRequest(str, str2, str3);
    }

    public static AnimationDrawable getLoadingAnimation(SplashActivity activity) {
        return activity.loadingAnimation;
    }

    public static LoginRunnable setLoginTask(SplashActivity activity, LoginRunnable loginRunnable) {
        activity.loginTask = loginRunnable;
        return loginRunnable;
    }

    public static void onLoginResult(SplashActivity splashActivity, int i) {
        splashActivity.handleLoginResult(i);
    }

    public static InstalledAppCache getAppStore(SplashActivity activity) {
        return activity.appStore;
    }

    public static AtomicBoolean getFinishingFlag(SplashActivity activity) {
        return activity.finishing;
    }

    public static Object getLock(SplashActivity activity) {
        return activity.lock;
    }

    public static void enterMarketFrom(SplashActivity activity) {
        activity.enterMarket();
    }

    public static void dismissAppStore(SplashActivity splashActivity) {
        splashActivity.dismissAppStoreDialog();
    }

    public static void runInitFrom(SplashActivity activity) {
        activity.checkUpdate();
    }

    public static MarketApplication getApp(SplashActivity activity) {
        return activity.app;
    }

    public static String getVersionString(SplashActivity activity) {
        return activity.getVersionInfo();
    }

    public static ConfigManager getConfigManager(SplashActivity activity) {
        return activity.configManager;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        app = getMarketApplication();
        // Installs a SplashManager as the application's sync task; showSplash reads it back
        // through getSyncTask, so this must come before startupChecks.
        app.setSyncTask(new SplashManager(this));
        appStore = InstalledAppCache.getInstance(this);
        configManager = ConfigManager.getInstance(this);
        syncManager = DownloadManager.getInstance(this);
        getWindow().setFlags(1024, 1024);
        runInitTask();
        entering = false;
        startupChecks();
    }

    private void startupChecks() {
        // An offline start marks the network as switching, which skips the entry timer below;
        // entry then waits for another enterMarket caller, such as handleLoginResult.
        if (MarketApplication.isOffline()) {
            getMarketApplication().setNetworkSwitching(true);
        }
        syncManager.dispatchRestart(true);
        showSplash();
        if (!getMarketApplication().getNetworkSwitching()) {
            scheduleEnter();
        }
        Logger.debug("doLogin!");
        startLoginFlow();
    }

    private void startLoginFlow() {
        // loginTask is checked and created under lock only if nothing has set it yet; the task
        // itself is submitted outside the lock.
        synchronized (lock) {
            if (loginTask == null) {
                loginTask = new LoginRunnable(this, "");
            }
        }
        SerialTaskExecutor.execute(loginTask);
    }

    private void scheduleEnter() {
        synchronized (timer) {
            // Schedules the timeout task 3000 ms from now; both this and the cancel synchronize on
            // timer.
            timer.schedule(new LoginTimeoutTask(this, null), 3000);
        }
    }

    private void cancelEnterTimer() {
        synchronized (timer) {
            timer.cancel();
        }
    }

    private void enterMarket() {
        // getAndSet makes this one-shot: if handleLoginResult calls it first, any later caller
        // finds true and does nothing.
        if (!entered.getAndSet(true)) {
            Logger.info("Enter market...");
            TaskExecutor.post(new InitRunnable(this, null));
            syncManager.startAllPaused();
            entering = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void showSplash() {
        // Prefers the bitmap the sync task supplies for the current time, and falls back to the
        // bundled logo. An OutOfMemoryError while decoding is logged and leaves no drawable.
        Bitmap splashBitmap = app.getSyncTask().loadSplash(System.currentTimeMillis());
        View view = inflateLayout(R.layout.start_animation);
        splashImage = (ImageView) view.findViewById(R.id.splash_image);
        ImageView loadingImage = (ImageView) view.findViewById(R.id.loading_image);
        ImageView iv1 = (ImageView) view.findViewById(R.id.splash_web_add);
        Drawable spinner = loadDrawable(R.drawable.spinner);
        if (spinner != null) {
            loadingImage.setBackgroundDrawable(spinner);
        }
        if (splashBitmap != null) {
            // The old image is released before a new drawable is created.
            clearSplashImage();
            splashDrawable = new BitmapDrawable(getAppResources(), splashBitmap);
        } else {
            clearSplashImage();
            try {
                splashBitmap = BitmapFactory.decodeResource(getAppResources(), R.drawable.logo_splash);
                splashDrawable = new BitmapDrawable(getAppResources(), splashBitmap);
            } catch (OutOfMemoryError e) {
                Logger.error(e.toString());
            }
        }
        if (splashBitmap != null) {
            // Scales to the display width: a 640-pixel-wide bitmap on a 1280-pixel-wide display
            // gives a scale of 2.0 on both axes.
            float scale = ((float) getWindowManager().getDefaultDisplay().getWidth())
                    / ((float) splashBitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            splashImage.setImageMatrix(matrix);
            splashImage.setScaleType(ImageView.ScaleType.MATRIX);
        }
        if (splashDrawable != null) {
            splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashImage.setImageDrawable(splashDrawable);
        }
        setContentView(view);
        iv1.setVisibility(View.VISIBLE);
        if (spinner instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) spinner;
        }
        // loadingAnimation is assigned before this 100 ms delayed start is posted.
        postDelayed(new SplashStartAnimationRunnable(this), 100);
    }

    /**
     * Detaches the drawable from the view before recycling its bitmap, so the view is not left
     * holding a recycled bitmap. The field is nulled, so a second call recycles nothing.
     */
    private void clearSplashImage() {
        if (splashImage != null) {
            splashImage.setImageDrawable(null);
        }
        if (splashDrawable != null) {
            splashDrawable.getBitmap().recycle();
            splashDrawable = null;
        }
    }

    /**
     * Runs synchronously and returns the request's status code; handleLoginResult treats 200 as
     * success.
     */
    private int loginRequest(String str, String str2, String str3) {
        LoginRequest loginRequest = new LoginRequest(this);
        loginRequest.setPath(str3);
        loginRequest.setParams(str, str2, configManager.getLoginParam());
        return loginRequest.execute();
    }

    private void dismissAppStoreDialog() {
        appStore.refreshAll();
    }

    /**
     * Any status, success or not, cancels the timer and enters the market; the code is only
     * logged.
     */
    private void handleLoginResult(int statusCode) {
        if (200 == statusCode) {
            Logger.info("Login Successful");
        } else {
            Logger.error("Login Failed " + statusCode);
        }
        cancelEnterTimer();
        enterMarket();
    }

    protected void onDestroy() {
        super.onDestroy();
        clearSplashImage();
        Logger.info("======destroy ======");
    }

    protected void onResume() {
        super.onResume();
        // This covers a return to this activity after MainActivity was started.
        if (entering) {
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back are consumed here and never reach the base class; back goes through
        // super.
        return keyCode != KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode,
                event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_BACK ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    protected boolean onBackKeyPressed() {
        // The timer would still enter the market after the splash has gone.
        cancelEnterTimer();
        // compareAndSet lets only the first back press call finish; later presses just return
        // true.
        if (finishing.compareAndSet(false, true)) {
            finish();
        }
        return true;
    }

    private void runInitTask() {
        SerialTaskExecutor.execute(new SplashEmptyRunnable(this));
    }

    private String getVersionInfo() {
        // Prefers ro.build.display.id, then ro.modversion, then the empty string, with null and
        // empty values counted as missing. If a lookup throws, the exception is logged and
        // whatever was found so far is returned.
        String versionDisplay = "";
        try {
            String modVersion = HardwareInfo.getSystemProperty("ro.modversion");
            String buildDisplay = HardwareInfo.getSystemProperty("ro.build.display.id");
            if (modVersion != null && !modVersion.equals("")) {
                versionDisplay = modVersion;
            }
            if (buildDisplay == null || buildDisplay.equals("")) {
                return versionDisplay;
            }
            return buildDisplay;
        } catch (Exception e) {
            Logger.logException(e);
            return versionDisplay;
        }
    }

    public boolean isServerReachable() {
        if (serverReachable) {
            return false;
        }
        // Posts the ROM info; only status 200 sets the static flag.
        if (200 != new PostRomInfoRequest(this).execute()) {
            return false;
        }
        serverReachable = true;
        return true;
    }

    private void checkUpdate() {
        // Sends a ConfigRequest and discards its status; runInitFrom exposes this step.
        ConfigRequest loginRequest = new ConfigRequest(this);
        loginRequest.execute();
    }
}

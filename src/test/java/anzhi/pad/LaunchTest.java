package anzhi.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends MarketTestCase {
    @Test
    public void splashEntersMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("main activity", () -> shadowOf(splash.get()).getNextStartedActivity() != null);
    }
}

package anzhi.pad.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anzhi.pad.ui.MainActivity;
import anzhi.pad.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ConfigManager;

/**
 * Plays the device's launcher, which can't be had here: starts the market server stand-in on
 * 127.0.0.1, points the app's API address at it, starts the app as Android would (the application
 * from the manifest, then the MAIN/LAUNCHER activity), runs the main looper while the app's own
 * threads work until the main screen shows its home page, then prints what the screen shows and
 * writes a PNG of it to target/main-screen.png. Run it with
 * mvn -q test -Dtest=StartMarket -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi") // a tablet's screen
public class StartMarket {

	@Test
	public void start() throws Exception {
		// The native graphics runtime is loaded, and its NIO buffer classes looked up, on the main
		// thread before the app's threads use it (looked up first on another thread, it aborts).
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		MarketServer server = MarketServer.start(0);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setApiUrl(server.apiUrl());
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("anzhi.pad", SplashActivity.class.getName());
			Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
			Intent next = null;
			while (next == null) {
				next = shadowOf(splash).getNextStartedActivity();
				step();
			}
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < 300 && texts.size() < 30; i++) {
				step();
				texts.clear();
				collect(main.getWindow().getDecorView(), texts);
			}
			System.out.println("Screen: " + main.getClass().getName());
			for (String text : texts) {
				System.out.println("  " + text);
			}
			View root = main.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1280, 800);
			Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			File png = new File("target/main-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}

/*
 * Launches the app under Robolectric the way the home screen would, from the package's launch
 * intent, with the forum server running. It then draws the decor view into an ARGB bitmap and
 * writes it out as a PNG. The server is stopped in finally, so it still shuts down when the launch
 * or the drawing throws.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import forum.ForumServer;

/**
 * Starts the app as its launcher does, beside the forum stand-in, and saves the window as
 * target/app-start.png. Not a test of its own: run it as the README says, with -Dmodule=ID for
 * another module than the first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ForumServer server = ForumStandIn.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// A non-numeric module property makes parseLong throw before anything is launched.
			if (System.getProperty("module") != null) {
				launch.putExtra("ModuleId", Long.parseLong(System.getProperty("module")));
			}
			// The launcher class is read from the intent's component, which is why the unchecked
			// cast is needed.
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// For three seconds of wall time the main looper is advanced 100 ms at a time. The 50
			// ms real pauses let worker threads post their results before the capture.
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			View window = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/app-start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved target/app-start.png");
		} finally {
			server.stop();
		}
	}
}

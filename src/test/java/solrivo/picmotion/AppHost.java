/*
 * Drives the app as a device would under Robolectric, following the chain of started activities
 * from the package's launch intent. For each link it drains queued services, builds and sets up
 * the activity, and lets posted work finish. It then draws the decor view into a bitmap and writes
 * it as a numbered PNG. The next link is whatever activity that screen started.
 */
package solrivo.picmotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.PushRegistrationServer;

/**
 * The host's part of a run: starts the launcher activity the manifest names, as the device's
 * launcher would, with the device's media store, then each activity and service the app asks
 * for, and saves a PNG of every screen shown
 * under target/screens/. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/** The push registration server's stand-in, unless the run names a server of its own. */
	@BeforeClass
	public static void providePushServer() throws Exception {
		if (System.getProperty("picmotion.push.url") == null)
			System.setProperty("picmotion.push.url", new PushRegistrationServer(0).url());
	}

	@Test
	public void run() throws Exception {
		Device.provideMediaStore();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		// At most ten screens, so an app that keeps starting activities cannot loop forever; a
		// null intent ends the chain early.
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			runServices();
			Activity activity = (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// Idling runs posted layout and work before drawing; createBitmap would throw if the
			// decor view still had a zero width or height.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView().getRootView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Names such as 1-MainActivity.png keep the files in the order the screens were shown.
			File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen " + png);
			// The activity this screen started, or null, becomes the next screen.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// Services started by the last screen still run before the test ends.
		runServices();
	}

	/** Runs the services the app started, as the device would. */
	static void runServices() throws Exception {
		Intent intent;
		// Drains the queue: each started service is created and given one start command with start
		// id 1. Services it starts in turn are picked up by the same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
					.create().startCommand(0, 1);
		}
	}
}

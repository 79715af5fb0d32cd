/*
 * Supplies Robolectric shadows that bring back platform code the default shadows replace. RealBack
 * sends onBackPressed to the framework's own method, and sends finish to a parent when the
 * activity has one. The empty tab shadows let the real tab classes run. EmbeddedActivities keeps
 * one child per tab id, with the manager's hosting activity set as its parent, which is what lets
 * RealBack.finish reach the host. DataDirectory makes one temporary root per JVM, and
 * AppDataDirectory repoints data/<package> at each test's app data directory.
 */
package solrivo.picmotion;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.Window;
import android.widget.TabHost;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Where the test runner's fakes differ from a device, these shadows put the device's behaviour back
 * (robolectric.properties applies them): Back goes through the platform's Activity.onBackPressed,
 * which pops the fragment back stack before it finishes; an activity inside a tab host finishes
 * the host; and tab hosts run: the platform's own
 * TabHost, TabSpec, TabActivity and ActivityGroup, with the tab host's activity manager starting
 * each tab's activity with its parent set. The data directory is a folder of the run whose
 * data/solrivo.picmotion is the app's own data directory.
 */
public class DeviceParts {

	@Implements(Activity.class)
	public static class RealBack extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected void onBackPressed() {
			// A @Direct reflector call runs the framework method instead of this shadow's, so the
			// override does not call itself.
			reflector(ActivityBack.class, activity).onBackPressed();
		}

		/** An activity inside a tab host finishes the host, as the platform's finish does. */
		@Implementation
		@Override
		protected void finish() {
			// With a parent, the parent's finishFromChild decides, and by default it finishes the
			// parent; without one, the usual shadow finish runs.
			if (getParent() != null)
				getParent().finishFromChild(activity);
			else
				super.finish();
		}
	}

	@ForType(Activity.class)
	interface ActivityBack {
		@Direct
		void onBackPressed();
	}

	/**
	 * An empty shadow overrides nothing, so the real TabHost code runs; the same holds for the
	 * next three.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Extends RealBack so tab and group activities also get the real back and finish behaviour.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealBack {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealBack {
	}

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		@RealObject
		private LocalActivityManager manager;
		/**
		 * Children by tab id. A second startActivity with the same id returns the existing child
		 * without restarting it, and the new intent is ignored.
		 */
		private final Map<String, Activity> children = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = children.get(id);
			if (current == null) {
				ActivityController<? extends Activity> child = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				current = child.get();
				// The manager's private mParent is its hosting activity; setting it as the child's
				// parent is what RealBack.finish relies on.
				Field host = LocalActivityManager.class.getDeclaredField("mParent");
				host.setAccessible(true);
				((ShadowActivity) Shadow.extract(current)).setParent((Activity) host.get(manager));
				// The lifecycle runs through resume only after the parent is set, so code in
				// onCreate already sees getParent.
				child.create().start().postCreate(null).resume();
				children.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.get(id);
		}
	}

	/** The device's data directory: one folder for the run, as /data is one for the device. */
	@Implements(Environment.class)
	public static class DataDirectory extends ShadowEnvironment {
		/**
		 * Static, so it is shared by every test in the JVM. It is created lazily once, under the
		 * class lock, so concurrent first calls make a single folder.
		 */
		private static File root;

		@Implementation
		protected static synchronized File getDataDirectory() throws IOException {
			if (root == null) {
				root = Files.createTempDirectory("device").toFile();
				// The data subfolder holds the per-package links.
				new File(root, "data").mkdir();
			}
			return root;
		}
	}

	/**
	 * The app's own data directory stands in the data directory as data/solrivo.picmotion. The
	 * runner gives each test its own, so the link moves to it as the app starts, in one step, so
	 * that a thread left by an earlier test never finds the path missing.
	 */
	@Implements(Application.class)
	public static class AppDataDirectory extends ShadowApplication {
		@RealObject
		private Application application;

		@Implementation
		protected void onCreate() throws IOException {
			Path link = new File(Environment.getDataDirectory(), "data/" + application.getPackageName()).toPath();
			// The link is first made under a sibling .next name and then renamed over the old one,
			// so the path never goes missing. A leftover .next makes createSymbolicLink throw
			// FileAlreadyExistsException.
			Path next = link.resolveSibling(application.getPackageName() + ".next");
			Files.createSymbolicLink(next, application.getDataDir().toPath());
			// On POSIX file systems an atomic move is a rename, which replaces an existing link in
			// one step.
			Files.move(next, link, StandardCopyOption.ATOMIC_MOVE);
		}
	}
}

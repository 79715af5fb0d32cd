package solrivo.picmotion;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Where the test runner's fakes differ from a device, these shadows put the device's behaviour back
 * (robolectric.properties applies them): Back goes through the platform's Activity.onBackPressed,
 * which pops the fragment back stack before it finishes; an activity inside a tab host finishes
 * the host; and tab hosts run: the platform's own
 * TabHost, TabSpec, TabActivity and ActivityGroup, with the tab host's activity manager starting
 * each tab's activity with its parent set.
 */
public class DeviceParts {

	@Implements(Activity.class)
	public static class RealBack extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected void onBackPressed() {
			reflector(ActivityBack.class, activity).onBackPressed();
		}

		/** An activity inside a tab host finishes the host, as the platform's finish does. */
		@Implementation
		@Override
		protected void finish() {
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

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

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
		private final Map<String, Activity> children = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = children.get(id);
			if (current == null) {
				ActivityController<? extends Activity> child = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				current = child.get();
				Field host = LocalActivityManager.class.getDeclaredField("mParent");
				host.setAccessible(true);
				((ShadowActivity) Shadow.extract(current)).setParent((Activity) host.get(manager));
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
}

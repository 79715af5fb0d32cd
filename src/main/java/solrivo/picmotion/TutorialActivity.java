/*
 * Tutorial pager shown until "finish_tutorial" is set in the "prefs_tutorial" preferences.
 * finishTutorial sets the flag, starts MainActivity in a fresh task and finishes this activity. It
 * runs on a back press and from onCreate when the flag is already set. The activity also serves as
 * a DownloadHost: destroyed and paused are read and written under this object's monitor. onDestroy
 * and onResume call notifyAll, which wakes any thread waiting on the activity.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.log.Logger;

public class TutorialActivity extends android.support.v4.app.FragmentActivity implements
		DownloadHost {
	
	public static boolean tutorialFinished = false;
	
	public TutorialActivity() {
		 destroyed=false;

	}

	
	private ViewPager pager;
	private android.support.v4.view.PagerAdapter pagerAdapter;
	private CirclePageIndicator pageIndicator;
	DownloadHelper downloadHelper;
	private boolean paused;
    private boolean destroyed;

	/**
	 * Clearing removes finish_tutorial, so the next onCreate shows the tutorial again instead of
	 * going to MainActivity.
	 */
	public static void clearPrefs(Context context) {

		context.getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.edit().clear().commit();

	}

	final void finishTutorial() {
		getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE).edit()
				.putBoolean("finish_tutorial", true).commit();
		
		Intent i = new Intent(this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK removes the activities of the existing task, so
		// pressing back from MainActivity does not come back here.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();

	}

	public void refresh() {

		

	}

	@Override
	public Context getContext() {
		return this;
	}
	

	 @Override
	 @SuppressLint("NewApi")
     public synchronized boolean isDestroyed() {
         // From API 17 the framework's own isDestroyed is also consulted. Earlier versions lack
         // that method, so only the flag set in onDestroy counts.
         if (DeviceUtils.isApiLevelAtLeast(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
             return super.isDestroyed() || destroyed;
         }
         return destroyed;
     }

     @Override
     public synchronized boolean isPaused() {
         return paused;
     }

	int[] tutorialImages = new int[] { R.drawable.tutorial_1,
			R.drawable.tutorial_2, R.drawable.tutorial_3,
			R.drawable.tutorial_4,
			R.drawable.tutorial_8,
			R.drawable.tutorial_5,R.drawable.tutorial_6,
			R.drawable.tutorial_7, };

	@Override
	public void onBackPressed() {

		finishTutorial();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		com.b.a.d.a(this);

		if (getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.getBoolean("finish_tutorial", false)) {
			// finish() does not stop onCreate, so the layout below is still set up for this
			// instance.
			finishTutorial();
		}

		setContentView(R.layout.tutorial_activity);

		pager = (ViewPager) findViewById(R.id.pager);

		pagerAdapter = new TutorialPagerAdapter(this);

		pager.setAdapter(pagerAdapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		pageIndicator.setViewPager(pager);

		View skip = findViewById(R.id.skip);
		// The skip view is optional in the layout; without it no listener is attached.
		if (skip != null) {
			skip.setOnClickListener(new TutorialClickListener(this));
		}

	}
	@Override
    protected void onDestroy() {
        Logger.logDebug(MainActivity.class.getSimpleName(), "onDestroy: ");
        synchronized (this) {
            // The flag is set under the same lock that isDestroyed uses. notifyAll then wakes any
            // thread waiting on this activity.
            destroyed = true;
            notifyAll();
        }
        super.onDestroy();
    }
	@Override
    protected void onPause() {
        super.onPause();
        // On every pause the downloadHelper is detached, cancelled and its receiver unregistered;
        // onResume does not restore any of this.
        synchronized (this) {
            paused = true;
        }
        if (downloadHelper != null) {
            downloadHelper.setCallback(null);
            downloadHelper.cancel();
            downloadHelper.unregisterReceiver();
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (this) {
            // Cleared under the lock that isPaused reads. notifyAll wakes any waiter on this
            // activity so it can see the change.
            paused = false;
            notifyAll();
        }
        refresh();
    }


}

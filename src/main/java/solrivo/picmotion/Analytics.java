/*
 * Reports app start, screen views and events. initAnalytics, called from MainActivity.onCreate,
 * makes a series of calls on the class a, one of them with the device id from DeviceUtils.
 * trackScreen and trackEvent each send to a and then to the Google Analytics Tracker held by
 * PicMotionApplication. Those two sends sit in separate try blocks, so a failure in one still lets
 * the other run and never reaches the caller.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.content.Context;

import com.c.a.a;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import solrivo.picmotion.cache.DeviceUtils;

public class Analytics {
	public static void initAnalytics(Activity context) {
		a.c(true);
		a.b(DeviceUtils.retrieveDeviceId(context));
		a.a(true);
		a.b(true);
		a.a(context, "YOUR_API_KEY");
		a.a("Start app");
	}
	
	public static void trackScreen(Context context, String subscreen) {
		try{
			Map<String, String> data = new HashMap<String, String>();
			data.put("Screen", subscreen);
			a.a("ScreenViews", data);
			a.b();
		}catch(Exception e){}
		
		try {		
			// Get tracker.
		    Tracker t = ((PicMotionApplication)context.getApplicationContext()).getTracker();
		    t.setScreenName(subscreen);
		    t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void trackEvent(Context context, String category, String value, String label) {
		try{
			Map<String, String> data = new HashMap<String, String>();
			// Event data is keyed by value with label as its entry. The Google event below uses
			// category and value as category and action, and sets a field named by label to "1".
			data.put(value, label);
			a.a(category, data);
		} catch(Exception e){}
		
		try {		
			// Get tracker.
		    Tracker t = ((PicMotionApplication)context.getApplicationContext()).getTracker();
		    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(category, value);
		    event.set(label, "1");
		    t.send(event.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

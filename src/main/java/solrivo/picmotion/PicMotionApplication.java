/*
 * Sets up the application. onCreate initializes AsyncTaskBase, then registers the device for push
 * messages with a map of token, device id, OS type and version name. getTracker builds one
 * analytics Tracker from global_tracker on first use and returns the same instance afterward.
 */
package solrivo.picmotion;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valvorix.gcmlib.GCMRegister;

import java.util.HashMap;
import java.util.Map;

import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.StoragePaths;

public class PicMotionApplication extends Application {
    
    Tracker tracker;

    public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AsyncTaskBase.init();

        // These parameters are sent along with the push registration request; device_id and
        // version are read from the device and package at startup.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("token_id", "{TOKEN_ID}");
        parameters.put("device_id", DeviceUtils.retrieveDeviceId(this));
        parameters.put("os_type", "1");
        parameters.put("version", StoragePaths.getVersionName(this));

        GCMRegister pushManager = new GCMRegister(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        // The registration server can be set with the system property picmotion.push.url.
        pushManager.registerClient("YOUR_GCM_SENDER_ID",
                System.getProperty("picmotion.push.url", "http://push.example/registerpush.php"), parameters);
    }
}

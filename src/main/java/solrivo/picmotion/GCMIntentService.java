/*
 * Turns incoming push messages into one status-bar notification. onMessage hands the intent to
 * showNotification, which reads the title, message and acme extras and asks buildNotification for
 * the notification. The leading character of acme picks the tap action: 1 opens a URL taken from
 * after the first semicolon in a browser, 2 opens the app's market page, and anything else opens
 * MainActivity. MainActivity is also the fallback when parsing throws. Every notification is
 * posted under id 99, so a new message replaces the previous one.
 */
package solrivo.picmotion;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.valvorix.gcmlib.AITGCMService;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.log.Logger;

public class GCMIntentService extends AITGCMService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    private Notification buildNotification(String title, String message,
            String acme) {

        Notification notification = null;
        PendingIntent pendingIntent;
        try {

            if (acme.startsWith("1")) {
                // The URL is the text between the first and second semicolons; any later fields
                // are dropped.
                String url = acme.split(";")[1];
                pendingIntent = createBrowserPendingIntent(url);
            } else if (acme.startsWith("2")) {// update type
                pendingIntent = createMarketPendingIntent();
            } else {
                pendingIntent = createDefaultPendingIntent();
            }
        } catch (Exception exception) {
            // A null acme or a type 1 value without ';' ends here and opens the app, as below.
            pendingIntent = null;
        }

        // fall back to default pending intent
        if (null == pendingIntent) {
            pendingIntent = createDefaultPendingIntent();
        }

        // Below Honeycomb the notification is built through its public fields and
        // setLatestEventInfo; otherwise Notification.Builder is used. Both paths mark it ongoing.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(this, title, message, pendingIntent);
        } else {
            Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);

            // getNotification is the builder's build method available before API 16.
            notification = builder.getNotification();
        }
        
        return notification;
    }

    private PendingIntent createMarketPendingIntent() {
        Logger.logInfo("generatePendingIntentWithTypeUpdateVersion...");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=solrivo.picmotion"));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
        // updates its extras instead of creating another.
        return PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createBrowserPendingIntent(String url) {
        Logger.logInfo("generatePendingIntentWithTypeOpenBrowser..." + url);
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            url = "http://" + url;
        }

        return PendingIntent.getActivity(
                this,
                0,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(Intent intent) {
        
        String title = intent.getStringExtra("title");
        // A missing or empty title falls back to the app name; a null message is passed through as
        // is.
        if (title == null || title.length() == 0) {
            title = getString(R.string.app_name);
        }
        String message = intent.getStringExtra("message");

        String acme = intent.getStringExtra("acme");

        Notification notification = buildNotification(title, message, acme);
        
        // Assignment replaces every flag set in buildNotification, including the ongoing flag, so
        // the posted notification carries only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        notificationManager.notify(99, notification);
    }

    private PendingIntent createDefaultPendingIntent() {
        Logger.logInfo("generatePendingIntentDefault...");
        return PendingIntent.getActivity(
                this,
                0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        try {
            // Any exception while building or posting is dropped, so that message produces no
            // notification.
            showNotification(intent);
        } catch (Exception exception) {
        }
    }

}

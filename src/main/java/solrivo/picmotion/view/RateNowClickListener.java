/*
 * Click handler for the button that rates the app. It records in SharedPreferences that the rating
 * prompt was answered, opens the app's store page, then closes the dialog.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class RateNowClickListener implements View.OnClickListener {
    final Context context;
    final Dialog dialog;
    final SharedPreferences prefs;

    RateNowClickListener(SharedPreferences prefs, Context context, Dialog dialog) {
        this.prefs = prefs;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Rating counts as accepted, so the prompt never shows again.
        prefs.edit().putBoolean("accept_or_decline_rating", true).commit();
        // The package name is the id the store page is looked up by.
        String appPackageName = context.getPackageName();
        try {
            // Without an app that handles the market: scheme this throws
            // ActivityNotFoundException, and the same page is opened as a web link instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // The dialog is dismissed whichever link opened.
        dialog.dismiss();
    }

}

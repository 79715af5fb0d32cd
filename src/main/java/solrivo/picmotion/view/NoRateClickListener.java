/*
 * On click, stores accept_or_decline_rating as true, so AppRater.checkRatingPrompt returns at once
 * from then on. It then dismisses the rating dialog.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class NoRateClickListener implements View.OnClickListener {
    final Dialog dialog;
    final SharedPreferences prefs;

    NoRateClickListener(SharedPreferences prefs, Dialog dialog) {
        this.prefs = prefs;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        prefs.edit().putBoolean("accept_or_decline_rating", true).commit();
        dialog.dismiss();
    }

}

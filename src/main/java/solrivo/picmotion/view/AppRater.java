/*
 * Decides when to show a rating prompt and builds its dialog, keeping its state in the "apprater"
 * shared preferences. The accept_or_decline_rating flag stops every later prompt. isOpenDialog
 * keeps the count-3 prompt from showing twice. time_rate holds when the dialog was last shown and
 * drives a nine-day repeat. showRatingDialog stamps that time and shows three buttons, whose
 * listeners dismiss the dialog or end prompting.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import solrivo.picmotion.R;
import solrivo.picmotion.ThumbnailCounter;

public class AppRater {

    public static void checkRatingPrompt(Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        if (prefs.getBoolean("accept_or_decline_rating", false)) {
            return;
        }

        final Editor editor = prefs.edit();

        int value = ThumbnailCounter.loadCount(context);

        // For an int this is only a count of 2, which returns without touching any preference.
        if (value > 1 && value < 3) {
            return;
        }

        // At count 3 the dialog shows once, and the flag blocks later calls. Any other count
        // clears the flag and goes on to the time check.
        if (value == 3) {
            if(!prefs.getBoolean("isOpenDialog",false))
                    showRatingDialog(context);
            editor.putBoolean("isOpenDialog",true);
            editor.commit();
            return;
        } else {
            editor.putBoolean("isOpenDialog",false);
            editor.commit();
        }

        final Long date_firstLaunch = prefs.getLong("time_rate", 0);

        // A zero time means the dialog has never been shown, so the nine-day repeat starts only
        // after a first showing.
        if(date_firstLaunch == 0) return;
        // For example, a dialog last shown at time T appears again on the first check at or after
        // T plus nine days.
        if (System.currentTimeMillis() >= date_firstLaunch
                + (9 * DateUtils.DAY_IN_MILLIS)) {
            showRatingDialog(context);
        }
    }

    public static void showRatingDialog(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Stamping the time before showing restarts the nine-day wait from this showing.
        prefs.edit().putLong("time_rate", System.currentTimeMillis()).commit();
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(R.string.title_rate_picflip);

        LinearLayout ll = new LinearLayout(context);
        ll.setPadding(0,10,0,10);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(R.string.content_rate_picflip);
        tv.setPadding(10, 10, 10, 10);
        ll.addView(tv);


        Button b1 = new Button(context);
        b1.setText(R.string.rate_now);
        b1.setOnClickListener(new RateNowClickListener(prefs, context, dialog));
        ll.addView(b1);
        Button b2 = new Button(context);
        b2.setText(R.string.remind_later);
        b2.setOnClickListener(new DismissClickListener(dialog));
        ll.addView(b2);
        Button b3 = new Button(context);
        b3.setText(R.string.no_rate);
        b3.setOnClickListener(new NoRateClickListener(prefs, dialog));
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

}

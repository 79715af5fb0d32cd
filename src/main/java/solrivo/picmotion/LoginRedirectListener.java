/*
 * Answers the OK button of the media-load error alert by starting LoginActivity from the task's
 * activity; the current activity is not finished here.
 */
package solrivo.picmotion;

import android.content.DialogInterface;
import android.content.Intent;

class LoginRedirectListener implements DialogInterface.OnClickListener {
    final InstagramMediaLoadTask task;

    LoginRedirectListener(InstagramMediaLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent goToLoginActivity = new Intent(task.activity, LoginActivity.class);
        task.activity.startActivity(goToLoginActivity);
    }
}

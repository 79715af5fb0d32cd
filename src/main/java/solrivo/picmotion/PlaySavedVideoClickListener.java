/*
 * Dialog button handler that opens the saved video in an app that plays video, using the file path
 * and the screen held by the finishing task.
 */
package solrivo.picmotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PlaySavedVideoClickListener implements DialogInterface.OnClickListener {
    final SaveFinishingTask task;

    PlaySavedVideoClickListener(SaveFinishingTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file:///" + task.videoFile);
        // The wildcard type lets any video player take the intent.
        i.setDataAndType(uri, "video/*");
        task.screen.startActivity(i);
    }
}

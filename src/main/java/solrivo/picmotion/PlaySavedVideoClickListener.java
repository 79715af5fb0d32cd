package solrivo.picmotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PlaySavedVideoClickListener implements DialogInterface.OnClickListener {
    final SaveFinishingTask this$1;

    PlaySavedVideoClickListener(SaveFinishingTask task) {
        this$1 = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse((new StringBuilder()).append("file:///").append(this$1.videoFile).toString());
        i.setDataAndType(uri, "video/*");
        this$1.screen.startActivity(i);
    }
}

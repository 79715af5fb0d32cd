package solrivo.picmotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PreviewScreen2$8$1 implements DialogInterface.OnClickListener {
    final PreviewScreen2$8 this$1;

    PreviewScreen2$8$1(PreviewScreen2$8 task) {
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

/*
 * Shows a spinner dialog: an 80 dp square progress bar in a custom-styled dialog. The back key can
 * cancel it, but taps outside cannot. showProgress and dismiss swallow every exception, so callers
 * still get the dialog back when showing fails.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import solrivo.picmotion.R;
import solrivo.picmotion.cache.DeviceUtils;

public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context) {
        super(context, R.style.CustomProgressDialog);
        final ProgressBar progressBar = new ProgressBar(context);

        int size = (int)DeviceUtils.dpToPx(context,80);
        addContentView(progressBar, new ViewGroup.LayoutParams(size,size));

        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    public static ProgressDialog2 showProgress(Context context){
        ProgressDialog2 pd = new ProgressDialog2(context);
        try{
            pd.show();
        } catch (Exception e){}
        return pd;
    }

    @Override
    public void dismiss() {
        try{
            super.dismiss();
        }catch(Exception e){

        }
    }
}

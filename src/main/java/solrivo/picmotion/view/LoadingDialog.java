/*
 * Shows a spinner: an 80 dp ProgressBar in a dialog with the CustomProgressDialog style, which the
 * back key can cancel but a touch outside cannot; showing and dismissing swallow exceptions.
 */
package solrivo.picmotion.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import solrivo.picmotion.R;
import solrivo.picmotion.cache.DeviceUtils;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        ProgressBar prg = new ProgressBar(context);
        // Converted to pixels for the device so the spinner has the same physical size on every
        // screen density.
        int dimension = (int) DeviceUtils.dpToPx(context, 80.0F);
        addContentView(prg, new ViewGroup.LayoutParams(dimension, dimension));

        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    /**
     * Returns the dialog even if show threw, so callers always get an instance they can dismiss
     * later.
     */
    public static LoadingDialog createAndShow(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        try {
            dialog.show();
        } catch (Exception e) {
            //something screwed up, just swallow this exception not to crash app
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        // Exceptions from dismissing are dropped, so dismiss never throws to its caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            //something screwed up, just swallow the exception not to crash
        }
    }

}

package solrivo.picmotion;

import android.widget.Toast;

class ShareErrorNotifier implements Runnable {
	final HistoryScreen owner;

	ShareErrorNotifier(HistoryScreen owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.getActivity(), "Sharing video error !!!",
				Toast.LENGTH_LONG).show();
		owner.shareDialog.dismiss();
		owner.progressDialog.dismiss();
	}
}

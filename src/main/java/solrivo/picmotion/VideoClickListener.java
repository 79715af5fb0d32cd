package solrivo.picmotion;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import solrivo.picmotion.cache.StoragePaths;

class VideoClickListener implements View.OnClickListener {
	final HistoryAdapter adapter;
	final int position;

	VideoClickListener(final HistoryAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.owner.selectedIndex = position;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(StoragePaths.picmotionDir + "/"
						+ adapter.owner.videoFileNames[adapter.owner.selectedIndex])),
				"video/*");

		adapter.owner.startActivity(intent);
	}
}

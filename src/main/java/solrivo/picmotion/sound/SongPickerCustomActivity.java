/*
 * Activity showing cancel and done buttons and a list view. On creation it queries the MediaStore
 * internal audio table and writes each row's display name to the log. The activity registers
 * itself for button and list clicks, and its handlers have empty bodies.
 */
package solrivo.picmotion.sound;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import solrivo.picmotion.R;
import solrivo.picmotion.log.Logger;

public class SongPickerCustomActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button cancelButton;
	private Button doneButton;
	private ListView songList;

	// logs the display names of the internal audio files matching the album selection
    private void loadSongs(){
        ContentResolver musicResolver = getContentResolver();
        String selection = MediaStore.Audio.Media.ALBUM + "=?";
        String dataPath = MediaStore.Audio.Media.DATA;
        String dispName = MediaStore.Audio.Media.DISPLAY_NAME;
        String titleName = MediaStore.Audio.Media.TITLE;
        String idRow = MediaStore.Audio.Media._ID;
        String mimeTypeName = MediaStore.Audio.Media.MIME_TYPE;
        // Rows come back sorted by title.
        String sortOrder = titleName;
        String[] projectionFields = {
        		dataPath,
        		idRow,
        		titleName,
        		dispName,
        		mimeTypeName
        		};
        // Only the internal content store is queried, not external storage.
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,projectionFields, selection, null, sortOrder);

        // moveToFirst is false for an empty result, so nothing is logged then; of the projected
        // columns only the display name is read.
        if(musicCursor.moveToFirst()){
            //get columns
        	int dispIndex = musicCursor.getColumnIndex(dispName);
            do {
            	Logger.logInfo("SongPicker", musicCursor.getString(dispIndex));
            }
            while (musicCursor.moveToNext());
        }
    }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // findViewById returns null for an id the layout lacks, so this layout must define
        // btnCancel, btnDoneCustomSongPicker and list.
        setContentView(R.layout.custom_song_picker_activity);
        
        cancelButton = (Button)findViewById(R.id.btnCancel);
        doneButton = (Button)findViewById(R.id.btnDoneCustomSongPicker);
        
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        
        //retrieve list view
        songList = (ListView)findViewById(R.id.list);
        // The same activity instance handles item clicks and both buttons.
        songList.setOnItemClickListener(this);

        //loop through songs
        loadSongs();
        
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View view) {
	}
}

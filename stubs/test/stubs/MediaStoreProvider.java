package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Stand-in for the device's media store (the "media" provider), which the test runner does not
 * have. It indexes the image, audio and video files under external storage, answers the app's
 * queries on them (thumbnails are the images themselves), takes inserts, opens the files and
 * answers the media scanner's scan call. Register it as the device would provide it:
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
				+ " width INTEGER, height INTEGER, orientation INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
				+ " datetaken INTEGER, title TEXT, mime_type TEXT)");
		db.execSQL("CREATE VIEW thumbnails AS SELECT _id, _data, width, height, _id AS image_id, 1 AS kind FROM images");
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
				+ " title TEXT, artist TEXT, album TEXT, duration INTEGER, _display_name TEXT, mime_type TEXT)");
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
				+ " title TEXT, datetaken INTEGER, date_added INTEGER, mime_type TEXT)");
		return true;
	}

	/** The table a media Uri names (content://media/external/images/media/...), or null. */
	private static String table(Uri uri) {
		// Only external volumes are served; a Uri on the internal volume gets null from query,
		// though the device's provider answers it.
		if (uri.getPathSegments().size() < 3 || !uri.getPathSegments().get(0).startsWith("external"))
			return null;
		String type = uri.getPathSegments().get(1), kind = uri.getPathSegments().get(2);
		if (type.equals("images"))
			return kind.equals("thumbnails") ? "thumbnails" : "images";
		return type.equals("audio") || type.equals("video") ? type : null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = table(uri);
		if (table == null)
			return null;
		// Each query rescans external storage and drops rows of vanished files, so the index
		// follows the disk without any media scan, unlike the device's provider.
		scanStorage();
		if (uri.getPathSegments().size() > 3) {
			selection = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
		}
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		File file = new File(values.getAsString("_data"));
		if (!values.containsKey("_size"))
			values.put("_size", file.length());
		return ContentUris.withAppendedId(uri, db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE));
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		// The media scanner's call: index the file and answer with its Uri.
		if (!"scan_file".equals(method))
			return null;
		File file = new File(arg);
		Uri uri = index(file);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String table = table(uri);
		Cursor c = db.query(table.equals("thumbnails") ? "images" : table, new String[] { "_data" },
				"_id = " + ContentUris.parseId(uri), null, null, null, null);
		try {
			if (!c.moveToFirst())
				throw new FileNotFoundException(uri.toString());
			// The file always opens read-only, whatever the mode; the device's provider opens it
			// for writing when asked.
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		String table = table(uri);
		if (table == null || uri.getPathSegments().size() < 4)
			return null;
		Cursor c = db.query(table.equals("thumbnails") ? "images" : table, new String[] { "mime_type" },
				"_id = " + ContentUris.parseId(uri), null, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Nothing is deleted and zero rows are reported; the device's provider removes the
		// matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	/** Indexes the files under external storage and forgets those that are gone. */
	private void scanStorage() {
		scan(Environment.getExternalStorageDirectory());
		for (String table : new String[] { "images", "audio", "video" }) {
			Cursor c = db.query(table, new String[] { "_id", "_data" }, null, null, null, null, null);
			while (c.moveToNext()) {
				if (!new File(c.getString(1)).exists())
					db.delete(table, "_id = " + c.getLong(0), null);
			}
			c.close();
		}
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				scan(f);
			else
				index(f);
		}
	}

	/** The file's row, added when it is new; null for a file that is not media. */
	private Uri index(File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		String table;
		ContentValues v = new ContentValues();
		// Only jpg, jpeg and png count as images; the device's scanner also indexes formats such
		// as gif and webp.
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
			table = "images";
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			v.put("width", bounds.outWidth);
			v.put("height", bounds.outHeight);
			v.put("orientation", orientation(file));
			String parent = file.getParentFile().getAbsolutePath();
			v.put("bucket_id", String.valueOf(parent.toLowerCase(Locale.ROOT).hashCode()));
			v.put("bucket_display_name", file.getParentFile().getName());
			v.put("datetaken", file.lastModified());
			v.put("mime_type", ext.equals("png") ? "image/png" : "image/jpeg");
		} else if (ext.equals("mp3") || ext.equals("wav") || ext.equals("3gpp") || ext.equals("3gp") || ext.equals("amr")
				|| ext.equals("m4a") || ext.equals("ogg")) {
			table = "audio";
			v.put("artist", "<unknown>");
			v.put("album", file.getParentFile().getName());
			v.put("duration", 0);
			v.put("_display_name", name);
			// An mp3 gets audio/mp3 here, where the scanner records audio/mpeg; the duration above
			// is always zero, not read from the file.
			v.put("mime_type", "audio/" + ext);
		} else if (ext.equals("mp4")) {
			table = "video";
			v.put("datetaken", file.lastModified());
			v.put("mime_type", "video/mp4");
		} else {
			return null;
		}
		Uri base = Uri.parse("content://media/external/" + table + "/media");
		Cursor c = db.query(table, new String[] { "_id" }, "_data = ?", new String[] { file.getAbsolutePath() }, null, null, null);
		try {
			if (c.moveToFirst())
				return ContentUris.withAppendedId(base, c.getLong(0));
		} finally {
			c.close();
		}
		v.put("_data", file.getAbsolutePath());
		v.put("_size", file.length());
		v.put("title", title);
		return ContentUris.withAppendedId(base, db.insert(table, null, v));
	}

	private static int orientation(File file) {
		try {
			switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}

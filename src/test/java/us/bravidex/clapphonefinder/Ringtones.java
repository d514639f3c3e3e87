/*
 * Answers media queries in tests as a content provider registered under the "media" authority.
 * Internal queries get two rows, Alpha with id 1 and Beta with id 2; any other query gets an empty
 * cursor. Inserts, updates and deletes change nothing.
 */
package us.bravidex.clapphonefinder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stands in for the device's media store: two internal ringtones, Alpha (id 1) and Beta (id 2).
 */
public class Ringtones extends ContentProvider {

	/**
	 * The internal media URI of id 2, which ringtone position 1 resolves to.
	 */
	public static final Uri BETA = Uri.parse("content://media/internal/audio/media/2");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The columns follow the caller's projection, so any column set gets a matching row shape.
		MatrixCursor cursor = new MatrixCursor(projection);
		// Only paths containing "internal" get rows, so a list built from internal and external
		// queries has two entries, not four.
		if (uri.getPath().contains("internal")) {
			String[] titles = { "Alpha", "Beta" };
			for (int i = 0; i < titles.length; i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = projection[c].equals("_id") ? (Object) (i + 1) : titles[i];
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

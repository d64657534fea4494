/*
 * Stand-in for the phone's own data (a device, not rebuilt): one ContentProvider that the start and
 * the tests register under the contacts, call log and calendar authorities. It keeps the rows a
 * phone's owner would have, inserted through the ContentResolver, and answers the queries the app
 * makes: contacts, their phones, a phone-number lookup and contact photos (a data row of the photo
 * mimetype, its bytes in data15); the call log; calendars and events.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class PhoneDataProvider extends ContentProvider {
	public static final String[] AUTHORITIES = { "com.android.contacts", "call_log", "com.android.calendar" };
	private static SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Each registration starts an empty phone, shared by the three authorities; rows are
		// inserted once all three are registered.
		if (db != null) {
			db.close();
		}
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data2 TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data15 BLOB)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER)");
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT, ownerAccount TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, "
				+ "dtstart INTEGER, dtend INTEGER, eventLocation TEXT, duration TEXT)");
		return true;
	}

	/** The table behind a uri: contacts, data/phones, data, calls, calendars or events. */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		if (first.equals("data") && path.size() > 1 && path.get(1).equals("phones")) {
			return "phones";
		}
		if (first.equals("contacts") || first.equals("data") || first.equals("calls") || first.equals("calendars") || first.equals("events")) {
			return first;
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup")) {
			return db.rawQuery("SELECT c.display_name AS display_name, c._id AS _id FROM phones p JOIN contacts c "
					+ "ON p.contact_id = c._id WHERE p.data1 = ?", new String[] { path.get(1) });
		}
		if (path.get(0).equals("contacts") && path.size() > 2 && path.get(2).equals("photo")) {
			return db.rawQuery("SELECT data15 FROM data WHERE contact_id = ? AND mimetype = ?",
					new String[] { path.get(1), "vnd.android.cursor.item/photo" });
		}
		if (sortOrder != null) {
			sortOrder = sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (table.equals("phones")) {
			Cursor c = db.rawQuery("SELECT display_name FROM contacts WHERE _id = ?",
					new String[] { values.getAsString("contact_id") });
			if (c.moveToFirst()) {
				values.put("display_name", c.getString(0));
			}
			c.close();
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { values.get("contact_id") });
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

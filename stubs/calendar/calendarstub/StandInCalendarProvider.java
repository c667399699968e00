/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which a phone's
 * calendar app supplies and Robolectric does not. Test code only: the Robolectric runs and tests
 * register it with Robolectric.setupContentProvider(StandInCalendarProvider.class,
 * CalendarContract.AUTHORITY); the app never names it. It keeps the events and calendars it is
 * given in an in-memory SQLite database and answers queries on them, by _id or by selection.
 */
package calendarstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

public class StandInCalendarProvider extends ContentProvider {

	private static final UriMatcher TABLES = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] NAMES = { "events", "calendars" };

	static {
		for (int i = 0; i < NAMES.length; i++) {
			TABLES.addURI(CalendarContract.AUTHORITY, NAMES[i], 2 * i);
			TABLES.addURI(CalendarContract.AUTHORITY, NAMES[i] + "/#", 2 * i + 1);
		}
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table events (" + Events._ID + " integer primary key autoincrement, "
				+ Events.CALENDAR_ID + " integer, " + Events.TITLE + " text, " + Events.DESCRIPTION
				+ " text, " + Events.EVENT_LOCATION + " text, " + Events.DTSTART + " integer, "
				+ Events.DTEND + " integer, " + Events.EVENT_TIMEZONE + " text, " + Events.ALL_DAY
				+ " integer)");
		db.execSQL("create table calendars (" + Calendars._ID + " integer primary key autoincrement, "
				+ Calendars.NAME + " text, " + Calendars.CALENDAR_DISPLAY_NAME + " text, "
				+ Calendars.CALENDAR_COLOR + " integer, " + Calendars.VISIBLE + " integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Values are stored with no check; the device's calendar provider refuses an event without
		// calendar_id, dtstart or eventTimezone by throwing IllegalArgumentException.
		long id = db.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Always null in this stub, while the device's provider returns MIME types for events and
		// calendars.
		return null;
	}

	private static String table(Uri uri) {
		int match = TABLES.match(uri);
		if (match < 0)
			throw new IllegalArgumentException("no calendar table for " + uri);
		return NAMES[match / 2];
	}

	/** A uri that ends in an id narrows the selection to that row. */
	private static String where(Uri uri, String selection) {
		if (TABLES.match(uri) % 2 == 0)
			return selection;
		return selection == null ? "_id = ?" : "_id = ? and (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (TABLES.match(uri) % 2 == 0)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0)
			System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}
}

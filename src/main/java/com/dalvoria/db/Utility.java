/*
 * Static helpers with no shared state. One turns a bitmap into bytes for storage; the other looks
 * up a calendar event's title by id through the calendar content provider.
 */
package com.dalvoria.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.CalendarContract.Events;

import java.io.ByteArrayOutputStream;

/**
 * Helpers shared by the database and the appointment list.
 */
public class Utility {

	/**
	 * Encodes the bitmap as PNG, the form BitmapFactory.decodeStream reads back.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored and the stored bytes keep the full
		// image.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}

	/**
	 * Returns the title of the calendar event with the given _id, or "" when the event or the
	 * calendar cannot be read.
	 */
	public static String readCalendarEvent(Context context, String eventId) {
		String title = "";
		try {
			// The id is passed as a selection argument rather than joined into the selection text,
			// and only the TITLE column is asked for.
			Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI,
					new String[] { Events.TITLE }, Events._ID + " = ?",
					new String[] { eventId }, null);
			if (cursor != null) {
				// A missing row or a null title leaves the "" default, so callers never receive
				// null.
				if (cursor.moveToFirst() && cursor.getString(0) != null)
					title = cursor.getString(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return title;
	}
}

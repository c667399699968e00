/*
 * Adapts Appointments entries to listview_black rows, with the appointment name above its date in
 * day - month - year form. The date parsing sits inside a try. The file also holds an inner class
 * that queries the calendar content provider and collects calendar display names into a set.
 */
package com.dalvoria.listviews;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.model.Appointments;
import com.dalvoria.phr.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * List adapter for appointments that are not synced with the device calendar.
 */
public class NonSyncAppointmentList extends ArrayAdapter<Appointments> {
	private final Context context;
	private final List<Appointments> values;

	public NonSyncAppointmentList(Context context, List<Appointments> values) {
		super(context, R.layout.listview_black, values);
		this.context = context;
		this.values = values;
	}

	/**
	 * Inflates a new row on each call; convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_black, parent, false);
		TextView subcategory = (TextView) rowView.findViewById(R.id.textView1);
		TextView sub = (TextView) rowView.findViewById(R.id.textView2);
		
		subcategory.setText(values.get(position).getAppointmentName());
		
		// Takes the day from index 8-9, the month from 4-6 and the year from the last four
		// characters, so "Thu Apr 11 14:00:00 GMT 2024" shows as "11 - Apr - 2024". A null, short
		// or non-numeric date is caught below instead of failing the row.
		try {
			String date_saved = values.get(position).getDate();

			// parses the date into day - month - year format
			int day = Integer.parseInt(date_saved.substring(8, 10));
			String numbers = date_saved.substring(Math.max(0,
					date_saved.length() - 4));
			int year = Integer.parseInt(numbers);
			String month = date_saved.substring(4, 7);
			sub.setText(day + " - " + month + " - " + year);
		} 
		
		catch (Exception e) {
			// an unparseable date leaves the subtitle empty
		}

		return rowView;
	}
	
	
	/*
	 * Reads the display names of the device calendars.
	 */
	public class CalendarContentResolver {
		/**
		 * Columns 1 and 3 are read by position below, so this order must stay.
		 */
		public final String[] FIELDS = {"name", "calendar_displayName", "calendar_color", "visible"};
		public final Uri CALENDAR_URI = Uri.parse("content://com.android.calendar/calendars");
		/**
		 * This is an inner, non-static class, so creating it requires an enclosing
		 * NonSyncAppointmentList instance.
		 */
		ContentResolver contentResolver;
		/**
		 * The set is a field and is never cleared, so names gathered by earlier getCalendars calls
		 * stay in it, and a repeated display name is stored only once.
		 */
		Set<String> calendars = new HashSet<String>();

		public CalendarContentResolver(Context ctx) {
			contentResolver = ctx.getContentResolver();
		}

		/**
		 * Walks every row of the calendars query and adds column 1, calendar_displayName, to the
		 * set, then returns that same set object. The selected flag and the color are read on each
		 * row but are not stored.
		 */
		public Set<String> getCalendars() {

			Cursor cursor = contentResolver.query(CALENDAR_URI, FIELDS, null, null, null);
			try {
				if (cursor.getCount() > 0) {
					while(cursor.moveToNext()) {
						String displayName = cursor.getString(1);
						Boolean selected = !cursor.getString(3).equals("0");
						String color = cursor.getString(cursor.getColumnIndex("calendar_color"));
						
						calendars.add(displayName);
					}
				}
			} 

			catch (AssertionError ex) { /* * ignore */
				} finally {
				// Closing the cursor in finally releases it whether the loop completes or throws.
				if (cursor != null) {
					cursor.close();
				}
			}

			return calendars;

		}

	}
}

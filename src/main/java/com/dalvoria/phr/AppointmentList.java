/*
 * Adapts a list of Appointments to two-line rows. The top line is the text
 * Utility.readCalendarEvent returns for the appointment name, and the bottom line is the stored
 * date reformatted as "day - month - year". The date is parsed by fixed character offsets into the
 * Date.toString() layout that the appointment screens store. The inner CalendarContentResolver
 * queries the calendar provider and collects calendar display names into a set.
 */
package com.dalvoria.phr;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.model.Appointments;
import com.dalvoria.db.Utility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppointmentList extends ArrayAdapter<Appointments> {
	private final Context context;
	private final List<Appointments> values;

	public AppointmentList(Context context, List<Appointments> values) {
		super(context, R.layout.listview_black, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listview_black, parent, false);
		TextView subcategory = (TextView) rowView.findViewById(R.id.textView1);
		TextView sub = (TextView) rowView.findViewById(R.id.textView2);
		String name = Utility.readCalendarEvent(context, values.get(position)
				.getAppointmentName());
		subcategory.setText(name);
		try {
			String date_saved = values.get(position).getDate();
			// Offsets follow Date.toString(): for "Fri Nov 29 09:05:00 GMT 2024", substring(8, 10)
			// gives day 29, substring(4, 7) gives "Nov" and the last four characters give 2024, so
			// the row shows "29 - Nov - 2024". A string that fails to parse leaves the second line
			// as the layout sets it.
			int day = Integer.parseInt(date_saved.substring(8, 10));
			String numbers = date_saved.substring(Math.max(0,
					date_saved.length() - 4));
			int year = Integer.parseInt(numbers);
			String month = date_saved.substring(4, 7);
			sub.setText(day + " - " + month + " - " + year);
		} catch (Exception e) {
		}

		return rowView;
	}

	public class CalendarContentResolver {
		public final String[] FIELDS = { CalendarContract.Calendars.NAME,
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
				CalendarContract.Calendars.CALENDAR_COLOR,
				CalendarContract.Calendars.VISIBLE, };
		public final Uri CALENDAR_URI = Uri
				.parse("content://com.android.calendar/calendars");
		ContentResolver contentResolver;
		Set<String> calendars = new HashSet<String>();

		public CalendarContentResolver(Context ctx) {
			contentResolver = ctx.getContentResolver();
		}

		public Set<String> getCalendars() {

			// The FIELDS projection fixes column order, so index 1 is CALENDAR_DISPLAY_NAME and
			// index 3 is VISIBLE.
			Cursor cursor = contentResolver.query(CALENDAR_URI, FIELDS, null,
					null, null);

			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String displayName = cursor.getString(1);
						cursor.getString(cursor
								.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR));
						cursor.getString(3).equals("0");
						// calendars is a field that is never cleared, so repeated calls add to the
						// same set; duplicate names collapse into one entry.
						calendars.add(displayName);
					}
				}
			} catch (AssertionError ex) { /* nop */
			} finally {
				cursor.close();
			}
			return calendars;
		}
	}
}

/*
 * Covers the patient-information header and both appointment lists. Patient information is edited
 * on its own screen. A photo is supplied by registering PNG bytes with the content resolver and
 * answering the screen's pick request, and the main screen's header fields are then checked.
 * StandInCalendarProvider is registered under the calendar authority, so the calendar list has
 * exactly one event to show and open. The in-app appointments test adds, edits and deletes an
 * appointment with calendar sync declined.
 */
package com.dalvoria.phr;

import static com.dalvoria.phr.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import calendarstub.StandInCalendarProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Menu 0 (patient information, calendar appointments) and 1 (appointments kept in the app). */
@RunWith(RobolectricTestRunner.class)
public class ProfileAppointmentsTest {

	@Test
	public void patientInformationIsEditedAndShownOnTheMainScreen() {
		FacebookSlider main = mainScreen("ann@example.com");
		section(main, R.id.edit).performClick();
		PatientInfo info = next(main, PatientInfo.class);
		type(info, R.id.name, "Ann Marie");
		((DatePicker) info.findViewById(R.id.dateOfbirth)).updateDate(1980, 4, 17);
		((Spinner) info.findViewById(R.id.gender)).setSelection(1);
		((Spinner) info.findViewById(R.id.bloodgroup)).setSelection(3);
		// updateDate takes a zero-based month, so (1980, 4, 17) shows as "17/May/1980". Gender
		// index 1 and blood group index 3 show as "Female" and "B-".
		type(info, R.id.primarycare, "Dr Hale");
		// Clicking photo starts an activity for result. The test answers that request with
		// RESULT_OK and the registered Uri, so the screen reads the PNG through its content
		// resolver.
		click(info, R.id.photo);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x30 bitmap compressed to PNG gives real image bytes for the picked Uri.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(picked));
		click(info, R.id.save);
		returnTo(main, info);

		assertEquals("Ann Marie", text(section(main, R.id.patientName)));
		assertEquals("DOB: 17/May/1980", text(section(main, R.id.dob)));
		assertEquals("Gender:Female", text(section(main, R.id.gender)));
		assertEquals("Blood Group:B-", text(section(main, R.id.bloodgroup)));
		assertEquals("PCP:Dr Hale", text(section(main, R.id.pcp)));
		// A drawable on the header's photo view shows the picked image was kept and shown.
		assertNotNull(((ImageView) section(main, R.id.photo)).getDrawable());
	}

	@Test
	public void calendarAppointmentGoesToTheCalendarAndIsListed() {
		// The provider is registered before the main screen is built, so it answers under
		// CalendarContract.AUTHORITY when the section reads the calendar.
		Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY);
		FacebookSlider main = mainScreen("ann@example.com");
		section(main, R.id.appointment).performClick();
		openSection(main, 0);
		ListView list = (ListView) section(main, R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("DalvoRia PHR", row(list, 0, R.id.textView1));
		// Tapping the single row starts an ACTION_EDIT intent on that event's Uri with id 1. The
		// intent is read from the application, not from the activity.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, open.getAction());
		assertEquals("content://com.android.calendar/events/1", open.getDataString());
	}

	@Test
	public void appointmentsAreAddedEditedAndDeleted() {
		FacebookSlider main = mainScreen("ann@example.com");
		AddAppointment add = add(main, 1, AddAppointment.class);
		type(add, R.id.appointmentName, "Dentist");
		type(add, R.id.notes, "Bring x-rays");
		((DatePicker) add.findViewById(R.id.datePicker)).updateDate(2030, 0, 9);
		((TimePicker) add.findViewById(R.id.timePicker)).setHour(15);
		((TimePicker) add.findViewById(R.id.timePicker)).setMinute(30);
		// The month is zero-based, so (2030, 0, 9) lists as "9 - Jan - 2030". doNotSync saves
		// without the calendar and closes the screen.
		click(add, R.id.doNotSync);
		returnTo(main, add);
		ListView list = (ListView) section(main, R.id.list1);
		assertEquals("Dentist", row(list, 0, R.id.textView1));
		assertEquals("9 - Jan - 2030", row(list, 0, R.id.textView2));

		EditAppointment edit = tapRow(main, R.id.list1, 0, EditAppointment.class);
		click(edit, R.id.edit);
		type(edit, R.id.appointmentName, "Dentist checkup");
		click(edit, R.id.doNotSync);
		returnTo(main, edit);
		assertEquals("Dentist checkup", row((ListView) section(main, R.id.list1), 0, R.id.textView1));
		// Column 4 of appointment keeps the time unpadded as hour-dash-minute, so 15:30 is
		// "15-30", and a name-only edit leaves it unchanged.
		assertEquals("15-30;", column("select * from appointment", 4));

		edit = tapRow(main, R.id.list1, 0, EditAppointment.class);
		// The edit screen loads the stored hour and minute back into its picker.
		assertEquals(15, ((TimePicker) edit.findViewById(R.id.timePicker)).getHour());
		assertEquals(30, ((TimePicker) edit.findViewById(R.id.timePicker)).getMinute());
		click(edit, R.id.delete);
		confirm();
		returnTo(main, edit);
		assertNull(((ListView) section(main, R.id.list1)).getAdapter());
	}
}

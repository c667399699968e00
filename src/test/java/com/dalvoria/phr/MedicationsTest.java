/*
 * Covers the prescription and non-prescription medication sections. The prescription test follows
 * a save into AlarmManager through Robolectric's shadow. It checks the first reminder's trigger
 * time and daily interval, fires its PendingIntent and reads the toast it raises. It then edits
 * and deletes the record and adds a second medication to check that alarms accumulate. The
 * non-prescription test checks that frequency and reason load into the edit screen and that
 * editing one leaves the other.
 */
package com.dalvoria.phr;

import static com.dalvoria.phr.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** Menu 6 (prescription medications and their reminder) and 7 (non-prescription medications). */
@RunWith(RobolectricTestRunner.class)
public class MedicationsTest {

	@Test
	public void medicationIsAddedWithADailyReminderEditedAndDeleted() throws Exception {
		FacebookSlider main = mainScreen("ann@example.com");
		// another user's medication of the same name does not block this user's
		PHRDb db = new PHRDb(RuntimeEnvironment.getApplication());
		db.openConnection();
		db.insertIntoCurrentMedication(MainActivity.loggedIn + 1, "Metformin", "1 g", "Dr Roe", "", "", "");
		// The add below must succeed with the other user's Metformin already stored.
		AddCurrentMedications add = add(main, 6, AddCurrentMedications.class);
		type(add, R.id.medication, "Metformin");
		type(add, R.id.dose, "500 mg");
		type(add, R.id.prescribingProvider, "Dr Hale");
		TimePicker time = (TimePicker) add.findViewById(R.id.time);
		time.setCurrentHour(23);
		time.setCurrentMinute(59);
		click(add, R.id.save);

		// the untouched date is today, so the reminder rings at 23:59 today and every day after
		ShadowAlarmManager alarms = shadowOf((AlarmManager) add.getSystemService(Context.ALARM_SERVICE));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Expected trigger is today's date at 23:59:00. Both sides are cut to whole seconds, so
		// the milliseconds left in Calendar.getInstance() do not matter.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 23);
		at.set(Calendar.MINUTE, 59);
		at.set(Calendar.SECOND, 0);
		assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent and idling the main looper delivers it, so the toast
		// it raises can be read.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Time to take your medication", ShadowToast.getTextOfLatestToast());
		returnTo(main, add);
		assertEquals("Metformin", row((ListView) section(main, R.id.list), 0, R.id.textView1));

		EditCurrentPrescriptions edit = tapRow(main, R.id.list, 0, EditCurrentPrescriptions.class);
		click(edit, R.id.edit);
		type(edit, R.id.dose, "850 mg");
		click(edit, R.id.save);
		returnTo(main, edit);
		// The row is reopened after the save, so the dose and the date picker's year come from the
		// stored record.
		edit = tapRow(main, R.id.list, 0, EditCurrentPrescriptions.class);
		assertEquals("850 mg", text(edit.findViewById(R.id.dose)));
		// The date was saved untouched, so the picker shows the current year.
		assertEquals(at.get(Calendar.YEAR), ((DatePicker) edit.findViewById(R.id.date)).getYear());

		click(edit, R.id.delete);
		confirm();
		returnTo(main, edit);
		assertNull(((ListView) section(main, R.id.list)).getAdapter());

		// a second medication's reminder is set beside the first one's
		add = add(main, 6, AddCurrentMedications.class);
		type(add, R.id.medication, "Aspirin");
		type(add, R.id.dose, "100 mg");
		type(add, R.id.prescribingProvider, "Dr Hale");
		((TimePicker) add.findViewById(R.id.time)).setCurrentMinute(58);
		((TimePicker) add.findViewById(R.id.time)).setCurrentHour(23);
		// Here the minute is set before the hour, the reverse of the first add. The two scheduled
		// alarms show the new reminder is added beside the first rather than in its place.
		click(add, R.id.save);
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test
	public void nonPrescriptionIsShownWithItsFrequencyAndReasonEditedAndDeleted() {
		FacebookSlider main = mainScreen("ann@example.com");
		AddNonPrescription add = add(main, 7, AddNonPrescription.class);
		type(add, R.id.medication, "Ibuprofen");
		type(add, R.id.dose, "200 mg");
		type(add, R.id.frequency, "Twice a day");
		type(add, R.id.reason, "Back pain");
		click(add, R.id.save);
		returnTo(main, add);
		assertEquals("Ibuprofen", row((ListView) section(main, R.id.list), 0, R.id.textView1));

		EditNonPrescription edit = tapRow(main, R.id.list, 0, EditNonPrescription.class);
		// Frequency and reason are loaded as soon as the edit screen opens, before edit is
		// pressed.
		assertEquals("Twice a day", text(edit.findViewById(R.id.frequency)));
		assertEquals("Back pain", text(edit.findViewById(R.id.reason)));
		click(edit, R.id.edit);
		type(edit, R.id.reason, "Headache");
		click(edit, R.id.save);
		returnTo(main, edit);
		edit = tapRow(main, R.id.list, 0, EditNonPrescription.class);
		// Changing only the reason leaves the stored frequency as it was.
		assertEquals("Twice a day", text(edit.findViewById(R.id.frequency)));
		assertEquals("Headache", text(edit.findViewById(R.id.reason)));

		click(edit, R.id.delete);
		confirm();
		returnTo(main, edit);
		assertNull(((ListView) section(main, R.id.list)).getAdapter());
	}
}

/*
 * Tests the log sections of the main menu and the medical-conditions form. One main screen is
 * built before each test and kept in main. The helpers meal and drop share the diet-log flow for
 * all four meals, which differ only in their list, add and edit screen types and in the ids of
 * their food and time inputs. Stored values are checked through SQL column reads as well as
 * through the lists. Rows stored for MainActivity.loggedIn + 1 check that each user sees and
 * changes only their own records.
 */
package com.dalvoria.phr;

import static com.dalvoria.phr.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

/** Menu sections 14-16: blood-pressure log, diet log by meal, logout; and the medical-conditions form. */
@RunWith(RobolectricTestRunner.class)
public class LogSectionsTest {
	/**
	 * Main screen for the logged-in user, rebuilt before every test by logIn.
	 */
	private FacebookSlider main;

	@Before
	public void logIn() {
		main = Screens.mainScreen("ann@example.org");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	private static void time(Activity a, int id, int hour, int minute) {
		((TimePicker) a.findViewById(id)).setHour(hour);
		((TimePicker) a.findViewById(id)).setMinute(minute);
	}

	/** Logs "Oats" at 7:05 through the meal's list, sees it listed, edits it to "Eggs" keeping 7:05; returns the list. */
	private Activity meal(int button, Class<? extends Activity> listType, Class<? extends Activity> addType,
			int food, int clock, Class<? extends Activity> editType) {
		// Section 15 is the diet log; the meal button given then opens that meal's list screen.
		Screens.openSection(main, 15);
		section(main, button).performClick();
		Activity meals = Screens.next(main, listType);
		click(meals, R.id.edit);
		Activity add = Screens.next(meals, addType);
		// Opening the add screen finishes the list behind it, so after the save a fresh list
		// screen is awaited from the add screen instead of reusing the old one.
		assertTrue(meals.isFinishing());
		type(add, food, "Oats");
		time(add, clock, 7, 5);
		click(add, R.id.save);
		meals = Screens.next(add, listType);
		assertEquals("Oats;", rows(list(meals), R.id.textView1));
		// Column 3 of dietlog keeps the time as hour-dash-minute with no padding, so 7:05 is
		// stored as "7-5".
		assertEquals("7-5;", column("select * from dietlog", 3));
		// The list's edit button is pressed again to check it still leads to the add screen after
		// a save; the edit itself goes through a row tap on the same list.
		click(meals, R.id.edit);
		Screens.next(meals, addType);

		Activity edit = open(meals, list(meals), 0, editType);
		click(edit, R.id.edit);
		type(edit, R.id.foodtaken, "Eggs");
		click(edit, R.id.save);
		meals = Screens.next(edit, listType);
		assertEquals("Eggs;", rows(list(meals), R.id.textView1));
		// The time is still "7-5" after the edit, so changing only the food keeps the original
		// time.
		assertEquals("7-5;", column("select * from dietlog", 3));
		return meals;
	}

	/** Reopens the meal's first entry on its 7:05, the list closing behind the edit screen, deletes it and sees the list empty. */
	private void drop(Activity meals, Class<? extends Activity> listType, Class<? extends Activity> editType) {
		Activity edit = open(meals, list(meals), 0, editType);
		// Opening an entry finishes the list, so the list checked after the delete is a new one
		// awaited from the edit screen.
		assertTrue(meals.isFinishing());
		TimePicker time = (TimePicker) edit.findViewById(R.id.timePicker1);
		// Hour and minute are joined unpadded, so 7:05 reads back as "7:5".
		assertEquals("7:5", time.getHour() + ":" + time.getMinute());
		click(edit, R.id.edit);
		// Delete is pressed after edit, so it must work from the editing state too.
		click(edit, R.id.delete);
		confirm();
		assertEquals("", rows(list(Screens.next(edit, listType)), R.id.textView1));
	}

	@Test
	public void bloodPressureIsLoggedEditedExportedAndDeleted() throws Exception {
		AddBPLog add = add(main, 14, AddBPLog.class);
		type(add, R.id.systolic, "120");
		type(add, R.id.diastolic, "80");
		type(add, R.id.pulse, "70");
		type(add, R.id.weight, "60");
		((Spinner) add.findViewById(R.id.arm)).setSelection(1);
		((Spinner) add.findViewById(R.id.position)).setSelection(1);
		// Arm and position were both set to index 1, read back from storage below as "Right" and
		// "Standing".
		click(add, R.id.save);
		Screens.returnTo(main, add);
		assertEquals("120;", rows((ListView) section(main, R.id.list), R.id.textView1));

		EditBloodPressureLog edit = tapRow(main, R.id.list, 0, EditBloodPressureLog.class);
		click(edit, R.id.edit);
		type(edit, R.id.systolic, "130");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("130;", rows((ListView) section(main, R.id.list), R.id.textView1));
		// Columns 2 and 3 of bloodpressure hold arm and position, and they survive an edit that
		// changed only systolic.
		assertEquals("Right;", column("select * from bloodpressure", 2));
		assertEquals("Standing;", column("select * from bloodpressure", 3));

		section(main, R.id.export).performClick();
		// The export holds the edited reading's systolic, diastolic, pulse and weight,
		// comma-joined in that order.
		assertTrue(attachment(main).contains("130,80,70,60"));

		edit = tapRow(main, R.id.list, 0, EditBloodPressureLog.class);
		click(edit, R.id.delete);
		confirm();
		Screens.returnTo(main, edit);
		assertEquals("", rows((ListView) section(main, R.id.list), R.id.textView1));
	}

	@Test
	public void clearLogEmptiesOnlyTheUsersBloodPressureLog() {
		PHRDb db = new PHRDb(RuntimeEnvironment.getApplication());
		db.openConnection();
		// One reading is stored for the logged-in user and one for the next user id; only the
		// first should be listed and then cleared.
		db.insertValuesBPLog(MainActivity.loggedIn, "Left", "Sitting", "120", "80", "70", "60", "kg", new Date().toString());
		db.insertValuesBPLog(MainActivity.loggedIn + 1, "Left", "Sitting", "140", "90", "70", "60", "kg", new Date().toString());
		Screens.openSection(main, 14);
		assertEquals("120;", rows((ListView) section(main, R.id.list), R.id.textView1));
		section(main, R.id.clearlog).performClick();
		assertEquals("", rows((ListView) section(main, R.id.list), R.id.textView1));
		// The other user's reading is still stored after the clear, its systolic read from column
		// 4.
		assertEquals("140;", column("select * from bloodpressure", 4));
	}

	@Test
	public void breakfastIsLoggedEditedExportedAndDeleted() throws Exception {
		Activity meals = meal(R.id.breakfast, ShowListOfDiets.class, AddDietLog.class, R.id.foodTaken, R.id.time,
				EditBreakfast.class);
		section(main, R.id.export).performClick();
		// The meal's export line carries time, food and meal name, so the edited "Eggs" at "7-5"
		// appears tagged as breakfast.
		assertTrue(attachment(main).contains(",7-5,Eggs,breakfast"));
		drop(meals, ShowListOfDiets.class, EditBreakfast.class);
	}

	@Test
	public void lunchIsLoggedEditedAndDeleted() {
		// Lunch's add screen uses foodtaken and timePicker1, where breakfast's uses foodTaken and
		// time; every edit screen uses foodtaken.
		drop(meal(R.id.lunch, AddLunchList.class, AddLunch.class, R.id.foodtaken, R.id.timePicker1, EditLunch.class),
				AddLunchList.class, EditLunch.class);
	}

	@Test
	public void dinnerIsLoggedEditedAndDeleted() {
		drop(meal(R.id.dinner, Dinnerlist.class, AddDinner.class, R.id.foodtaken, R.id.timePicker1,
				EditDinnerList.class), Dinnerlist.class, EditDinnerList.class);
	}

	@Test
	public void snackStaysASnackAndOutOfTheBreakfastList() {
		Activity snacks = meal(R.id.snacks, AddSnacksList.class, AddSnacks.class, R.id.foodtaken, R.id.timePicker1,
				EditSnacks.class);
		// With a snack logged, the breakfast list must still be empty, so the meal type is kept
		// through both the add and the edit.
		section(main, R.id.breakfast).performClick();
		assertEquals("", rows(list(Screens.next(main, ShowListOfDiets.class)), R.id.textView1));
		drop(snacks, AddSnacksList.class, EditSnacks.class);
	}

	@Test
	public void medicalConditionFormStartsAtToday() {
		// another user's condition of the same name does not block this user's
		PHRDb db = new PHRDb(RuntimeEnvironment.getApplication());
		db.openConnection();
		db.insertValuesForMedical(MainActivity.loggedIn + 1, "Asthma", "", "", "");
		// The form is started on its own rather than through the main screen, and it saves under
		// the MainActivity.loggedIn set when logIn built the main screen.
		AddMedicalConditions form = Robolectric.setupActivity(AddMedicalConditions.class);
		type(form, R.id.condition, "Asthma");
		type(form, R.id.treatment, "Inhaler");
		type(form, R.id.physicianMedical, "Dr Roe");
		click(form, R.id.save);
		// The form finishing after the save marks it as accepted.
		assertTrue(form.isFinishing());
		// The test never sets the date, so the stored date ending in the current year shows the
		// form starts at today.
		assertTrue(column("select * from medicalconditions", 3).endsWith(Calendar.getInstance().get(Calendar.YEAR) + ";"));
	}
}

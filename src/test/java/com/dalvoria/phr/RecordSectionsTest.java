/*
 * Covers the record sections reached from menu entries 8 to 13. A main screen built before each
 * test is shared through main, and list and shown read the section's list. Each test adds, edits
 * and deletes through the screens while also checking stored columns. The surgery tests cover
 * several more cases. The category spinner switches between the subcategory spinner and the
 * free-text Other field. A surgery is accepted once per date and name, and an edit must not clash
 * with its own record. addSurgery and surgery prepare and save the form for these cases.
 */
package com.dalvoria.phr;

import static com.dalvoria.phr.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;

/** Menu sections 8-13: health screenings, ancillary aids, surgeries, medical history, restrictions, emergency contacts. */
@RunWith(RobolectricTestRunner.class)
public class RecordSectionsTest {
	/**
	 * Main screen for the logged-in user, rebuilt before each test by logIn.
	 */
	private FacebookSlider main;

	@Before
	public void logIn() {
		main = Screens.mainScreen("ann@example.org");
	}

	/**
	 * The list is looked up afresh on every call, not kept, so each check reads whatever list the
	 * section holds at that moment.
	 */
	private ListView list() {
		return (ListView) section(main, R.id.list);
	}

	/**
	 * As the assertions use it, this gives each row's textView1 text followed by ";", or "" for an
	 * empty list.
	 */
	private String shown() {
		return rows(list(), R.id.textView1);
	}

	@Test
	public void healthScreeningIsAddedEditedAndDeleted() {
		AddHealthScreenings add = add(main, 8, AddHealthScreenings.class);
		type(add, R.id.finding, "normal");
		((Spinner) add.findViewById(R.id.spinnerHealthScreenings)).setSelection(3);
		// Screening type index 3 is listed as "Colonoscopy".
		click(add, R.id.save);
		Screens.returnTo(main, add);
		assertEquals("Colonoscopy;", shown());

		// The finding typed at add time is loaded as soon as the edit screen opens.
		EditHealthScreenings edit = open(main, list(), 0, EditHealthScreenings.class);
		assertEquals("normal", text(edit.findViewById(R.id.finding)));
		click(edit, R.id.edit);
		type(edit, R.id.finding, "raised");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		// Column 4 of health_screenings holds the finding; the listed type stays the same after an
		// edit that changed only the finding.
		assertEquals("raised;", column("select * from health_screenings", 4));
		assertEquals("Colonoscopy;", shown());

		edit = open(main, list(), 0, EditHealthScreenings.class);
		click(edit, R.id.delete);
		confirm();
		Screens.returnTo(main, edit);
		assertEquals("", shown());
	}

	@Test
	public void ancillaryAidIsAddedAndDeletedFromTheList() {
		AncillaryAids add = add(main, 9, AncillaryAids.class);
		((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
		// Aid index 1 is listed as "Eyeglasses".
		click(add, R.id.save);
		Screens.returnTo(main, add);
		assertEquals("Eyeglasses;", shown());

		// another user's aid stays out of the list drawn again after the delete
		PHRDb db = new PHRDb(RuntimeEnvironment.getApplication());
		db.openConnection();
		db.insertValuesAncillaryAids(MainActivity.loggedIn + 1, "Wheelchair");
		// Tapping an aid row asks straight away to delete it, with no edit screen, and after
		// confirming the list is drawn again.
		list().performItemClick(list(), 0, 0);
		confirm();
		assertEquals("", shown());
		// Only the other user's aid is still stored, so the delete removed this user's row alone.
		assertEquals("Wheelchair;", column("select * from ancillary_aids", 2));

		// another user's aid of the same name does not block this user's
		db.insertValuesAncillaryAids(MainActivity.loggedIn + 1, "Eyeglasses");
		db.insertValuesAncillaryAids(MainActivity.loggedIn + 1, "Cane");
		add = add(main, 9, AncillaryAids.class);
		((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
		click(add, R.id.save);
		// The form finishing shows the save was accepted despite the other user's Eyeglasses.
		assertTrue(add.isFinishing());
		add = add(main, 9, AncillaryAids.class);
		((Spinner) add.findViewById(R.id.spinner)).setSelection(5);
		// Index 5 is the choice named through the Other field. Idling the main looper lets the
		// spinner's selection callback run before "Cane" is typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.Other, "Cane");
		click(add, R.id.save);
		assertTrue(add.isFinishing());
	}

	@Test
	public void surgeryIsAddedEditedAndDeleted() {
		// In category 12, subcategory index 2 is listed as "Knee Replacement"; index 1 becomes
		// "Hip Replacement" after the edit.
		Add_Surgeries add = addSurgery(12, "");
		((Spinner) add.findViewById(R.id.spinner2)).setSelection(2);
		type(add, R.id.notes, "left side");
		click(add, R.id.save);
		Screens.returnTo(main, add);
		// Reopened by hand: the list holds whether or not the add's request code redraws it.
		Screens.openSection(main, 10);
		assertEquals("Knee Replacement;", rows(list(), R.id.subcategory));
		// The test never sets the date, so column 4 ending in the current year shows the form
		// starts at today.
		assertTrue(column("select * from surgery", 4).endsWith(Calendar.getInstance().get(Calendar.YEAR) + ";"));

		EditSurgeries edit = open(main, list(), 0, EditSurgeries.class);
		click(edit, R.id.edit);
		((Spinner) edit.findViewById(R.id.spinner2)).setSelection(1);
		type(edit, R.id.notes, "right side");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("Hip Replacement;", rows(list(), R.id.subcategory));
		// Column 5 of surgery holds the notes.
		assertEquals("right side;", column("select * from surgery", 5));
		// The same surgery on the same day, kept through a notes-only edit: the record being
		// edited is not a duplicate of itself.
		edit = open(main, list(), 0, EditSurgeries.class);
		click(edit, R.id.edit);
		type(edit, R.id.notes, "both sides");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("both sides;", column("select * from surgery", 5));
		// Column 2 still reads "Orthopedic" after the notes-only edit, so the category was kept.
		assertEquals("Orthopedic;", column("select * from surgery", 2));
		assertEquals("Hip Replacement;", rows(list(), R.id.subcategory));

		edit = open(main, list(), 0, EditSurgeries.class);
		click(edit, R.id.delete);
		confirm();
		Screens.returnTo(main, edit);
		assertEquals("", rows(list(), R.id.subcategory));

		// an Other surgery saves the name typed for it
		add = addSurgery(15, "Rib repair");
		click(add, R.id.save);
		Screens.returnTo(main, add);
		Screens.openSection(main, 10);
		edit = open(main, list(), 0, EditSurgeries.class);
		click(edit, R.id.edit);
		// This record opens with subCategoryOther, and the changed name replaces the listed one.
		type(edit, R.id.subCategoryOther, "Rib plating");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("Rib plating;", rows(list(), R.id.subcategory));
	}

	@Test
	public void surgeryEditedIntoAnotherCategoryShowsThatCategorysInput() {
		Add_Surgeries add = addSurgery(12, "");
		((Spinner) add.findViewById(R.id.spinner2)).setSelection(2);
		click(add, R.id.save);
		Screens.returnTo(main, add);
		Screens.openSection(main, 10);
		EditSurgeries edit = open(main, list(), 0, EditSurgeries.class);
		click(edit, R.id.edit);
		// Idling before and after the category change lets the spinner listeners run, so the input
		// that fits the new category is shown before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) edit.findViewById(R.id.categorySpinner)).setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		// Category 15 shows the free-text field.
		assertTrue(edit.findViewById(R.id.subCategoryOther).isShown());
		type(edit, R.id.subCategoryOther, "Meniscus repair");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("Meniscus repair;", rows(list(), R.id.subcategory));

		edit = open(main, list(), 0, EditSurgeries.class);
		click(edit, R.id.edit);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) edit.findViewById(R.id.categorySpinner)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Category 4 brings back the subcategory spinner, whose index 1 lists as "Tympanoplasty".
		assertTrue(edit.findViewById(R.id.spinner2).isShown());
		((Spinner) edit.findViewById(R.id.spinner2)).setSelection(1);
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("Tympanoplasty;", rows(list(), R.id.subcategory));
	}

	/** Opens the surgery form on category {@code category}, typing {@code other} as its free-text name. */
	private Add_Surgeries addSurgery(int category, String other) {
		Add_Surgeries add = add(main, 10, Add_Surgeries.class);
		((Spinner) add.findViewById(R.id.categorySpinner)).setSelection(category);
		// Idling lets the category listener show the input that fits the category before
		// subCategoryOther is typed into.
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.subCategoryOther, other);
		return add;
	}

	/** Adds the surgery typed as "Other", or else the first listed, on day 1 of {@code month} (0-11) in {@code year}. */
	private Add_Surgeries surgery(String other, int year, int month) {
		// A null name picks category 0 with its first listed surgery, while any name picks
		// category 15 and types the name in.
		Add_Surgeries add = addSurgery(other == null ? 0 : 15, other);
		((DatePicker) add.findViewById(R.id.datePicker1)).updateDate(year, month, 1);
		click(add, R.id.save);
		// Only a saved form finishes. A refused one stays open, so the main screen is returned to
		// only on success and callers check isFinishing.
		if (add.isFinishing())
			Screens.returnTo(main, add);
		return add;
	}

	@Test
	public void surgeryIsAddedOncePerDay() {
		// read as (day, month, year), 1 Feb 2020, 1 Mar 1992 and 1 Apr 1961 fall on one Date
		surgery(null, 2020, 1);
		// Category 0's first surgery lists as "Craniotomy". Saving it on 1 Mar 1992 after 1 Feb
		// 2020 must succeed, so those two dates stay distinct, while repeating 1 Feb 2020 leaves
		// the form open. The Other name "Bunion" follows the same rule.
		surgery(null, 1992, 2);
		assertFalse(surgery(null, 2020, 1).isFinishing());
		surgery("Bunion", 2020, 1);
		assertFalse(surgery("Bunion", 2020, 1).isFinishing());
		surgery("Bunion", 1992, 2);
		// Column 3 ends with four rows, two Craniotomy and two Bunion, one per date each; the
		// refused repeats add nothing.
		assertEquals("Craniotomy;Craniotomy;Bunion;Bunion;", column("select * from surgery", 3));

		// an edit changes its own record, whatever other records of its surgery exist
		Screens.openSection(main, 10);
		EditSurgeries edit = open(main, list(), 0, EditSurgeries.class);
		click(edit, R.id.edit);
		((DatePicker) edit.findViewById(R.id.datePicker1)).updateDate(1961, 3, 1);
		// Row 0 is moved to 1 Apr 1961, since month 3 is April when counting from zero, and the
		// move is not refused.
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		// Row 3 gets a notes-only edit, which must not be refused as a duplicate of another Bunion
		// row.
		edit = open(main, list(), 3, EditSurgeries.class);
		click(edit, R.id.edit);
		type(edit, R.id.notes, "left");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("Craniotomy;Craniotomy;Bunion;Bunion;", column("select * from surgery", 3));
		// The stored dates include "Apr 01" from the moved row, and the notes show that only row 3
		// changed.
		assertTrue(column("select * from surgery", 4).contains("Apr 01"));
		assertEquals(";;;left;", column("select * from surgery", 5));
	}

	@Test
	public void surgeryFormSeedsItsCategoriesAndSavesOnFirstUse() {
		Add_Surgeries add = Robolectric.setupActivity(Add_Surgeries.class);
		click(add, R.id.save);
		// With no categories stored on first use, the form fills them in itself and still saves.
		assertTrue(add.isFinishing());
	}

	@Test
	public void medicalHistoryKeepsItsTreatingPhysicianThroughAnEdit() {
		Add_MedicalHistory add = add(main, 11, Add_MedicalHistory.class);
		type(add, R.id.condition, "Asthma");
		type(add, R.id.treatment, "Inhaler");
		type(add, R.id.physicianMedical, "Dr Roe");
		click(add, R.id.save);
		Screens.returnTo(main, add);
		assertEquals("Asthma;", shown());

		EditMedicalHistory edit = open(main, list(), 0, EditMedicalHistory.class);
		assertEquals("Dr Roe", text(edit.findViewById(R.id.physicianMedical)));
		click(edit, R.id.edit);
		type(edit, R.id.treatment, "Steroids");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		// Treatment is column 4 and the physician column 5 of medicalhistory; the physician
		// survives an edit that changed only the treatment.
		assertEquals("Steroids;", column("select * from medicalhistory", 4));
		assertEquals("Dr Roe;", column("select * from medicalhistory", 5));

		edit = open(main, list(), 0, EditMedicalHistory.class);
		click(edit, R.id.delete);
		confirm();
		Screens.returnTo(main, edit);
		assertEquals("", shown());
	}

	@Test
	public void physicalRestrictionIsAddedEditedAndDeleted() {
		AddPhysicalRestriction add = add(main, 12, AddPhysicalRestriction.class);
		type(add, R.id.restriction, "No lifting");
		type(add, R.id.reason, "Hernia");
		click(add, R.id.save);
		Screens.returnTo(main, add);
		assertEquals("No lifting;", shown());

		EditPhysicalRestriction edit = open(main, list(), 0, EditPhysicalRestriction.class);
		click(edit, R.id.edit);
		type(edit, R.id.restriction, "No running");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		// The list shows the restriction text, so the edit is visible straight after returning.
		assertEquals("No running;", shown());

		edit = open(main, list(), 0, EditPhysicalRestriction.class);
		click(edit, R.id.delete);
		confirm();
		Screens.returnTo(main, edit);
		assertEquals("", shown());
	}

	@Test
	public void emergencyContactIsAddedEditedAndDeleted() {
		AddEmergencyContacts add = add(main, 13, AddEmergencyContacts.class);
		type(add, R.id.name, "Bo Lee");
		type(add, R.id.mobilephone, "555 0101");
		click(add, R.id.save);
		Screens.returnTo(main, add);
		// Contacts are listed by name, so the rename below shows in the same column.
		assertEquals("Bo Lee;", shown());

		EditEmergencyContacts edit = open(main, list(), 0, EditEmergencyContacts.class);
		click(edit, R.id.edit);
		type(edit, R.id.name, "Bo Li");
		click(edit, R.id.save);
		Screens.returnTo(main, edit);
		assertEquals("Bo Li;", shown());

		edit = open(main, list(), 0, EditEmergencyContacts.class);
		click(edit, R.id.delete);
		confirm();
		Screens.returnTo(main, edit);
		assertEquals("", shown());
	}
}

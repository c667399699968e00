/*
 * Drives the immunization and allergy screens in Robolectric. The Screens helpers open a menu
 * section, start the add or edit activity, fill its widgets, click and return to the main screen.
 * Immunization tests check that one user cannot record a dose twice on the same day. Another
 * user's record, or a record saved unchanged, does not count as a duplicate. Allergy tests check
 * that edit and delete act on the tapped record, that the Other category saves its typed name, and
 * that an empty reaction is refused.
 */
package com.dalvoria.phr;

import static com.dalvoria.phr.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Menu 4 (immunizations) and 5 (allergies). */
@RunWith(RobolectricTestRunner.class)
public class ImmunizationsAllergiesTest {

	/** Picks Tetanus/Diphtheria on the given day and saves. */
	private static void save(Activity form, int year, int month, int day) {
		((Spinner) form.findViewById(R.id.spinnerImmunization)).setSelection(1);
		((DatePicker) form.findViewById(R.id.date)).updateDate(year, month, day);
		// Spinner entry 1 is shown as Tetanus/Diphtheria, and DatePicker months count from 0, so
		// updateDate(2021, 2, 5) appears as 5 - Mar - 2021.
		click(form, R.id.save);
	}

	private static AddImunization addImmunization(FacebookSlider main, int year, int month, int day) {
		section(main, R.id.edit).performClick();
		AddImunization add = next(main, AddImunization.class);
		save(add, year, month, day);
		// A refused save leaves the form open, so only a finished form is returned from; callers
		// read isFinishing to tell which happened.
		if (add.isFinishing())
			returnTo(main, add);
		return add;
	}

	@Test
	public void immunizationsAreAddedOncePerDayEditedAndDeleted() {
		// another user's dose on the same day blocks nobody
		FacebookSlider bob = mainScreen("bob@example.com");
		openSection(bob, 4);
		// The first user already has 5 Mar 2021, which the second user records below without
		// refusal.
		addImmunization(bob, 2021, 2, 5);
		addImmunization(bob, 2019, 6, 1);
		FacebookSlider main = mainScreen("ann@example.com");
		openSection(main, 4);
		addImmunization(main, 2020, 2, 5);
		addImmunization(main, 2021, 2, 5);
		ListView list = (ListView) section(main, R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tetanus/Diphtheria", row(list, 1, R.id.textView1));
		assertEquals("5 - Mar - 2021", row(list, 1, R.id.textView2));
		// The same user's third dose on 5 Mar 2021 is refused, and the form stays open.
		AddImunization again = addImmunization(main, 2021, 2, 5);
		assertFalse(again.isFinishing());

		// the edited record keeps its own name, but may not move onto the other dose's day
		EditImmunization edit = tapRow(main, R.id.list, 0, EditImmunization.class);
		click(edit, R.id.edit);
		((DatePicker) edit.findViewById(R.id.date)).updateDate(2019, 6, 1);
		click(edit, R.id.save);
		returnTo(main, edit);
		assertEquals("Tetanus/Diphtheria", row((ListView) section(main, R.id.list), 0, R.id.textView1));
		assertEquals("1 - Jul - 2019", row((ListView) section(main, R.id.list), 0, R.id.textView2));
		edit = tapRow(main, R.id.list, 0, EditImmunization.class);
		click(edit, R.id.edit);
		// Moving it onto 5 Mar 2021, the day of row 1, is refused.
		save(edit, 2021, 2, 5);
		assertFalse(edit.isFinishing());
		// saved unchanged, a record is no duplicate of itself
		edit = tapRow(main, R.id.list, 1, EditImmunization.class);
		click(edit, R.id.edit);
		// Row 1 saved unchanged still finishes.
		click(edit, R.id.save);
		assertTrue(edit.isFinishing());
		returnTo(main, edit);

		edit = tapRow(main, R.id.list, 1, EditImmunization.class);
		click(edit, R.id.delete);
		confirm();
		returnTo(main, edit);
		// Delete needs the confirmation before it takes effect, leaving one row.
		assertEquals(1, ((ListView) section(main, R.id.list)).getAdapter().getCount());
	}

	@Test
	public void immunizationsOnDifferentDaysAreNotTakenForOneDay() {
		// read as (day, month, year), 15 Jun 2026, 15 Jul 1996 and 15 Aug 1965 fall on one Date
		FacebookSlider main = mainScreen("ann@example.com");
		openSection(main, 4);
		addImmunization(main, 2026, 5, 15);
		// The 1996 dose saves beside the 2026 one, and the edit of the 2000 dose to 15 Aug 1965
		// saves too, so none of the three days is taken for another.
		assertTrue(addImmunization(main, 1996, 6, 15).isFinishing());
		addImmunization(main, 2000, 0, 1);
		EditImmunization edit = tapRow(main, R.id.list, 2, EditImmunization.class);
		click(edit, R.id.edit);
		save(edit, 1965, 7, 15);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void immunizationAddedWithoutTouchingTheDateIsDatedToday() {
		FacebookSlider main = mainScreen("ann@example.com");
		AddImunization add = add(main, 4, AddImunization.class);
		((Spinner) add.findViewById(R.id.spinnerImmunization)).setSelection(1);
		click(add, R.id.save);
		returnTo(main, add);
		// Formatted in the default locale, the same pattern the list row uses.
		assertEquals(new SimpleDateFormat("d - MMM - yyyy").format(new Date()),
				row((ListView) section(main, R.id.list), 0, R.id.textView2));
	}

	/** Adds an allergy of category {@code category} (3 Other: the reaction is also its typed name). */
	private static void addAllergy(FacebookSlider main, String reaction, int category) {
		section(main, R.id.edit).performClick();
		Add_Allergies add = next(main, Add_Allergies.class);
		((Spinner) add.findViewById(R.id.categorySpinner)).setSelection(category);
		// Spinner selection callbacks are posted, so the looper is idled before the fields are
		// typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.reaction, reaction);
		// The Other name field is filled for every category, but only category 3 saves it.
		type(add, R.id.subCategoryOther, reaction);
		click(add, R.id.save);
		returnTo(main, add);
	}

	@Test
	public void allergiesAreAddedEditedByTheirOwnIdAndDeleted() {
		FacebookSlider main = mainScreen("ann@example.com");
		openSection(main, 5);
		addAllergy(main, "Hives", 0);
		addAllergy(main, "Rash", 1);
		addAllergy(main, "Latex", 3);
		ListView list = (ListView) section(main, R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Category 0 shows the sub-category Milk, not the typed reaction.
		assertEquals("Milk", row(list, 0, R.id.subcategory));

		// after the first is deleted, the second's id no longer follows its row
		Edit_Allergy edit = tapRow(main, R.id.list, 0, Edit_Allergy.class);
		click(edit, R.id.delete);
		confirm();
		returnTo(main, edit);
		// A fresh edit screen on row 0 after the delete must change the record now in that row,
		// and the reaction read back proves it.
		edit = tapRow(main, R.id.list, 0, Edit_Allergy.class);
		click(edit, R.id.edit);
		type(edit, R.id.reaction, "Swelling");
		click(edit, R.id.save);
		returnTo(main, edit);
		edit = tapRow(main, R.id.list, 0, Edit_Allergy.class);
		assertEquals("Swelling", ((EditText) edit.findViewById(R.id.reaction)).getText().toString());
		// The categories and sub-categories left show that the first record was deleted and the
		// Other record kept Latex.
		assertEquals("Beverages;Other;", rows((ListView) section(main, R.id.list), R.id.category));
		assertEquals("Coffee;Latex;", rows((ListView) section(main, R.id.list), R.id.subcategory));

		// an Other allergy saves the name typed for it
		edit = tapRow(main, R.id.list, 1, Edit_Allergy.class);
		click(edit, R.id.edit);
		type(edit, R.id.subCategoryOther, "Latex gloves");
		click(edit, R.id.save);
		returnTo(main, edit);
		assertEquals("Coffee;Latex gloves;", rows((ListView) section(main, R.id.list), R.id.subcategory));
	}

	@Test
	public void allergyFormSeedsItsCategoriesAndSavesOnFirstUse() {
		// Started on its own, without the main screen, the form still saves, so it must create its
		// category lists itself.
		Add_Allergies add = Robolectric.setupActivity(Add_Allergies.class);
		type(add, R.id.reaction, "Hives");
		click(add, R.id.save);
		assertTrue(add.isFinishing());
	}

	@Test
	public void allergyEditedWithoutAReactionIsRefused() {
		FacebookSlider main = mainScreen("ann@example.com");
		openSection(main, 5);
		addAllergy(main, "Hives", 0);
		Edit_Allergy edit = tapRow(main, R.id.list, 0, Edit_Allergy.class);
		click(edit, R.id.edit);
		type(edit, R.id.reaction, "");
		click(edit, R.id.save);
		assertFalse(edit.isFinishing());
		// The stored reaction is still only the original one, so the refused edit wrote nothing.
		assertEquals("Hives;", column("select * from allergy_subcategory", 4));
	}
}

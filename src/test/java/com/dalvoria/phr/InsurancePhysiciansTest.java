/*
 * Walks the insurance and physician sections through their own screens. Each test adds a record,
 * returns to the main screen and reads the first list row, then reopens that row to edit it and
 * checks the change. Finally it deletes the record after confirming and expects the list to have
 * no adapter at all. Each test builds its own main screen, so no state passes between them.
 */
package com.dalvoria.phr;

import static com.dalvoria.phr.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu 2 (insurance) and 3 (physicians). */
@RunWith(RobolectricTestRunner.class)
public class InsurancePhysiciansTest {

	@Test
	public void insuranceIsAddedEditedWithItsIdentificationAndDeleted() {
		FacebookSlider main = mainScreen("ann@example.com");
		Add_Insurance add = add(main, 2, Add_Insurance.class);
		type(add, R.id.name, "Ann Lee");
		type(add, R.id.incCompany, "Acme Health");
		type(add, R.id.phoneInsured, "555-0100");
		type(add, R.id.policy, "P-1");
		type(add, R.id.identification, "ID-1");
		((Spinner) add.findViewById(R.id.companytype)).setSelection(1);
		// Index 1 of the company-type spinner is read back after the edit as "Secondary", so the
		// edit below must leave it untouched.
		click(add, R.id.save);
		returnTo(main, add);
		assertEquals("Acme Health", row((ListView) section(main, R.id.List), 0, R.id.textView1));

		// The edit changes only company and identification; everything else set at add time must
		// come through unchanged.
		EditInsurance edit = tapRow(main, R.id.List, 0, EditInsurance.class);
		click(edit, R.id.edit);
		type(edit, R.id.incCompany, "Acme Care");
		type(edit, R.id.identification, "ID-2");
		click(edit, R.id.save);
		returnTo(main, edit);
		assertEquals("Acme Care", row((ListView) section(main, R.id.List), 0, R.id.textView1));
		edit = tapRow(main, R.id.List, 0, EditInsurance.class);
		// The row is reopened after saving, so identification and company type are loaded from the
		// stored record rather than kept from the screen just closed.
		assertEquals("ID-2", text(edit.findViewById(R.id.identification)));
		assertEquals("Secondary", ((Spinner) edit.findViewById(R.id.companytype)).getSelectedItem());

		click(edit, R.id.delete);
		confirm();
		returnTo(main, edit);
		// An emptied list is checked as having no adapter, not as an adapter with zero rows.
		assertNull(((ListView) section(main, R.id.List)).getAdapter());
	}

	@Test
	public void physiciansAreAddedEditedAndDeletedForTheUserStillLoggedInAfterTheDietLog() {
		FacebookSlider main = mainScreen("ann@example.com");
		Physician_Edit add = add(main, 3, Physician_Edit.class);
		type(add, R.id.primaryCare, "Dr Hale");
		type(add, R.id.phone, "555-0101");
		click(add, R.id.save);
		returnTo(main, add);
		// Section 15 is the diet log. Opening it and then section 3 again redraws the physician
		// list after another section. The child count of one on R.id.linear shows the section's
		// content was not added a second time, and the row shows the user is still logged in.
		openSection(main, 15);
		openSection(main, 3);
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.linear)).getChildCount());
		assertEquals("Dr Hale", row((ListView) section(main, R.id.physicianList), 0, R.id.textView1));

		PhysicianDetailsActivity details = tapRow(main, R.id.physicianList, 0, PhysicianDetailsActivity.class);
		click(details, R.id.edit);
		type(details, R.id.phone, "555-0199");
		click(details, R.id.save);
		returnTo(main, details);
		// The phone lands in the row's textView2, while the name stays in textView1.
		assertEquals("555-0199", row((ListView) section(main, R.id.physicianList), 0, R.id.textView2));

		details = tapRow(main, R.id.physicianList, 0, PhysicianDetailsActivity.class);
		click(details, R.id.delete);
		confirm();
		returnTo(main, details);
		assertNull(((ListView) section(main, R.id.physicianList)).getAdapter());
	}
}

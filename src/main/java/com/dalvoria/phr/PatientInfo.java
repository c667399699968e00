/*
 * Loads the signed-in user's row from the login table into the form and lets the user change the
 * fields and pick a photo. Everything is written back with one updatePatientInfo call keyed on
 * MainActivity.loggedIn. A photo picked through the system content chooser is scaled and kept in
 * bitmap until save. Cancel writes nothing.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;

/**
 * Edits the logged-in user's profile kept in the login table: name, date of birth, gender, blood
 * group, primary care provider and photo. Save and cancel both return result "patientinfo".
 */
public class PatientInfo extends Activity {
	EditText name, primarycare;
	DatePicker dob;
	Spinner gender, bloodgroup;
	ImageView photo;
	Button save, cancel;
	/**
	 * The picked photo; null keeps the stored one.
	 */
	Bitmap bitmap;
	PHRDb db;
	/**
	 * The cursor over the user's row is read only once, in onCreate.
	 */
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_info_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		name = (EditText) findViewById(R.id.name);
		dob = (DatePicker) findViewById(R.id.dateOfbirth);
		gender = (Spinner) findViewById(R.id.gender);
		bloodgroup = (Spinner) findViewById(R.id.bloodgroup);
		primarycare = (EditText) findViewById(R.id.primarycare);
		photo = (ImageView) findViewById(R.id.photo);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		db = new PHRDb(getApplicationContext());
		db.openConnection();
		// Columns: 1 firstname, 3 dob, 4 gender, 5 bloodgroup, 14 photo, 15 primarycare.
		cur = db.getValues("Select * from login where rowid= ? ",
				new String[] { String.valueOf(MainActivity.loggedIn) });
		if (cur.moveToFirst()) {
			name.setText(cur.getString(1));
			// The date of birth is "" until first saved, else Date.toString() text.
			String date_saved = cur.getString(3);
			if (!date_saved.equals("")) {
				// The stored text follows the Date.toString layout: the day is at characters 8 to
				// 9, the month name at 4 to 6, and the year is the last four characters.
				int day = Integer.parseInt(date_saved.substring(8, 10));
				// Math.max keeps substring from getting a negative start on a string shorter than
				// four characters.
				int year = Integer.parseInt(date_saved.substring(Math.max(0, date_saved.length() - 4)));
				// Each month name takes three characters of the lookup string, so Mar at index 6
				// gives 6 / 3 = 2, the zero-based month the picker expects.
				int month = "JanFebMarAprMayJunJulAugSepOctNovDec".indexOf(date_saved.substring(4, 7)) / 3;
				dob.updateDate(year, month, day);
			}
			select(gender, cur.getString(4));
			select(bloodgroup, cur.getString(5));
			byte[] blob = cur.getBlob(14);
			if (blob != null) {
				photo.setImageBitmap(BitmapFactory.decodeByteArray(blob, 0, blob.length));
			}
			primarycare.setText(cur.getString(15));
		}

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 1 is the only code onActivityResult accepts.
				startActivityForResult(intent, 1);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// Only the date fields are set; the time of day stays at the current time.
				calendar.set(dob.getYear(), dob.getMonth(), dob.getDayOfMonth());
				// bitmap is null unless a photo was picked since the form opened.
				db.updatePatientInfo("rowid=?", name.getText().toString(),
						gender.getSelectedItem().toString(), calendar.getTime().toString(),
						bloodgroup.getSelectedItem().toString(), bitmap,
						primarycare.getText().toString(),
						new String[] { String.valueOf(MainActivity.loggedIn) });
				Toast.makeText(PatientInfo.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "patientinfo");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "patientinfo");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				// A thumbnail keeps the stored blob well under what a database row can hand back.
				bitmap = Bitmap.createScaledBitmap(picked, 200, 200 * picked.getHeight() / picked.getWidth(), true);
				photo.setImageBitmap(bitmap);
			} catch (Exception e) {
				// Any failure while reading, decoding or scaling leaves bitmap and the shown photo
				// unchanged.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Selects the spinner item equal to the stored value; an unknown value leaves the first item.
	 */
	void select(Spinner spinner, String value) {
		// The loop does not stop at a match, so when several items are equal the last one is
		// selected.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(value)) {
				spinner.setSelection(i);
			}
		}
	}
}

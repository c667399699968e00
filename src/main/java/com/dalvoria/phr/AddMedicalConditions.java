/*
 * Collects a new medical condition for the logged-in user and stores it. The date picker starts at
 * today and refuses future onset dates. Save checks the text fields and rejects a condition name
 * the user already has. Otherwise it inserts the row with insertValuesForMedical and returns a
 * "medicalconditions" result, and cancel returns the same result without saving. A helper maps
 * three-letter month names to Calendar month numbers.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;

public class AddMedicalConditions extends Activity {
	EditText treatment;
	EditText condition;
	EditText treatingPhysician;
	DatePicker date;
	Button save;
	Button cancel;
	PHRDb db;
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_medicalconditions);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		condition = (EditText) findViewById(R.id.condition);
		date = (DatePicker) findViewById(R.id.dateOfOnset);
		treatment = (EditText) findViewById(R.id.treatment);
		treatingPhysician = (EditText) findViewById(R.id.physicianMedical);

		date.setEnabled(true);

		treatment.setEnabled(true);
		condition.setEnabled(true);
		treatingPhysician.setEnabled(true);

		// The picker opens at today. The listener keeps onset dates from being in the future. Any
		// later pick snaps back to today, and passing "this" keeps the listener attached after
		// re-init.
		Calendar today = Calendar.getInstance();
		date.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (isDateAfter(view)) {
					Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
				}
			}

			// Compares midnight of the picked day with the current moment. Today at 00:00:00 is
			// earlier than now, so it passes, while tomorrow at 00:00:00 is later and triggers the
			// reset.
			private boolean isDateAfter(DatePicker tempView) {
				Calendar mCalendar = Calendar.getInstance();
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.set(tempView.getYear(), tempView.getMonth(),
						tempView.getDayOfMonth(), 0, 0, 0);
				return tempCalendar.after(mCalendar);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// Cancel sends RESULT_OK with the same tag as a save, so the caller cannot tell
				// the two apart from the result alone.
				returnIntent.putExtra("result", "medicalconditions");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				db = new PHRDb(getApplicationContext());
				db.openConnection();

				// Only empty strings fail, so text made of spaces counts as filled in. The dialog
				// leaves the form as typed.
				if (condition.getText().toString().equals("")
						|| getDateFromDatePicker(date).toString().equals("")
						|| treatingPhysician.getText().toString().equals("")
						|| treatment.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddMedicalConditions.this);
					builder.setCancelable(true);
					builder.setTitle(Html
							.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					try {

						cur = db.getValues("Select * from medicalconditions where uid= ? " ,new String[]{String.valueOf(MainActivity.loggedIn)});

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The match is exact and limited to the logged-in user's rows.
					Cursor cursor =	db.getValues("Select * from medicalconditions where condition = ? and uid= ? ", new String[]{condition.getText().toString(), String.valueOf(MainActivity.loggedIn)});
					
					// On a duplicate the form stays open with its input, so the user can change
					// the name and save again.
					if(cursor.getCount()>0)
					{
						Toast.makeText(AddMedicalConditions.this, "Condition already exists", Toast.LENGTH_SHORT).show();
					}else{
					// The onset date is stored as Date.toString() text in the default format, and
					// it includes the current time of day rather than midnight.
					db.insertValuesForMedical(MainActivity.loggedIn, condition.getText().toString(),getDateFromDatePicker(date).toString(),
							treatment.getText().toString(),treatingPhysician.getText().toString());

					Toast.makeText(AddMedicalConditions.this,
							getResources().getString(R.string.saved),
							Toast.LENGTH_SHORT).show();
					// Set before finish() so the caller receives the tag once this screen closes.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "medicalconditions");
					setResult(RESULT_OK, returnIntent);
					finish();
					}
				}
			}
		});

	}

	// get a date from the date picker
	public static java.util.Date getDateFromDatePicker(DatePicker datePicker) {
		// DatePicker months are zero-based, so 5 March comes back as month 2, which is the form
		// Calendar.set expects.
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		// set(year, month, day) changes only the date fields, so the hour, minute and second stay
		// those of the current moment.
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	// get the month of the year in the form of an int from a String.
	private int getMonthInt(String month) {
		// Matches three-letter abbreviations only, ignoring case: "jan" gives 0 and "Dec" gives
		// 11, while "January" or any other text gives -1.
		if (month.equalsIgnoreCase("JAN")) {
			return 0;
		} else if (month.equalsIgnoreCase("FEB")) {
			return 1;
		} else if (month.equalsIgnoreCase("MAR")) {
			return 2;
		} else if (month.equalsIgnoreCase("APR")) {
			return 3;
		} else if (month.equalsIgnoreCase("MAY")) {
			return 4;
		} else if (month.equalsIgnoreCase("JUN")) {
			return 5;
		} else if (month.equalsIgnoreCase("JUL")) {
			return 6;
		} else if (month.equalsIgnoreCase("AUG")) {
			return 7;
		} else if (month.equalsIgnoreCase("SEP")) {
			return 8;
		} else if (month.equalsIgnoreCase("OCT")) {
			return 9;
		} else if (month.equalsIgnoreCase("NOV")) {
			return 10;
		} else if (month.equalsIgnoreCase("DEC")) {
			return 11;
		} else {
			return -1;
		}
	}

}

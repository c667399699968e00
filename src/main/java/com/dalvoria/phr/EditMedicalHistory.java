/*
 * Shows one stored medical history entry, chosen by the "pos" extra from
 * FacebookSlider.medicalHistoryDetails, as a read-only form that the Edit button unlocks. onCreate
 * fills the widgets and parses the saved date string back into the DatePicker. It then wires four
 * buttons: Save writes the fields back through PHRDb.updateMedicalHistory, Delete asks for
 * confirmation and removes the row through deleteOneRecord, and Cancel just closes. Rows are
 * matched on the logged-in user id from MainActivity.loggedIn plus the entry's p_id. Each path
 * that closes the screen returns RESULT_OK with "result" set to "medicalhistory".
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

/*****************************************************
 * Activity for editing the Medical History details.
 *
 * Uses the add_medical_history layout.
 *****************************************************/
public class EditMedicalHistory extends Activity {

	EditText condition, treatment, treatingPhysician;
	DatePicker date;
	Button save, cancel, edit, delete;
	PHRDb db;
	Cursor cur;
	/**
	 * Index into FacebookSlider.medicalHistoryDetails; it keeps its default of 0 when the intent
	 * carries no extras.
	 */
	int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_medical_history);
		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent iin = getIntent();
		Bundle b = iin.getExtras();

		if (b != null) {
			// The extra is cast to Integer and unboxed; the save and delete handlers reuse this
			// index to look up the record's p_id.
			pos = (Integer) b.get("pos");
		}

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		condition = (EditText) findViewById(R.id.condition);
		date = (DatePicker) findViewById(R.id.dateOfOnset);
		treatment = (EditText) findViewById(R.id.treatment);
		treatingPhysician = (EditText) findViewById(R.id.physicianMedical);
		edit = (Button) findViewById(R.id.edit);
		delete = (Button) findViewById(R.id.delete);
		// Starts in view mode: Delete, Cancel and Edit are shown, and Save stays hidden until Edit
		// is clicked.
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);

		// the fields stay disabled until the Edit button is clicked.
		condition.setEnabled(false);
		date.setEnabled(false);
		treatment.setEnabled(false);
		treatingPhysician.setEnabled(false);

		// resets the picker to today whenever a future date is chosen.
		date.init(0, 0, 0, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				if (isDateAfter(view)) {
					Calendar mCalendar = Calendar.getInstance();
					// Passing this re-registers the same listener, so the future-date check keeps
					// working after the picker is reset.
					view.init(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
				}

			}

			private boolean isDateAfter(DatePicker tempView) {
				Calendar mCalendar = Calendar.getInstance();
				Calendar tempCalendar = Calendar.getInstance();

				// The chosen day is set to 00:00:00 before it is compared with the current moment.
				// Today therefore passes, because its midnight is already behind us, while
				// tomorrow's midnight is after now and triggers the reset.
				tempCalendar.set(tempView.getYear(), tempView.getMonth(),
						tempView.getDayOfMonth(), 0, 0, 0);

				return tempCalendar.after(mCalendar);
			}
		});
		condition.setText(FacebookSlider.medicalHistoryDetails.get(pos)
				.getCondition());
		// The stored text is Date.toString() output from getDateFromDatePicker, for example "Tue
		// Mar 05 10:15:00 GMT 2019". Characters 8-9 give day 5, characters 4-6 give "Mar", and the
		// last four give year 2019.
		String date_saved = FacebookSlider.medicalHistoryDetails.get(pos)
				.getDate();
		int day = Integer.parseInt(date_saved.substring(8, 10));
		String year_text = date_saved
				.substring(Math.max(0, date_saved.length() - 4));
		int year = Integer.parseInt(year_text);
		String month = date_saved.substring(4, 7);
		// Turns "Mar" into 2, which matches the zero-based month that DatePicker.updateDate
		// expects.
		int month_code = getMonthInt(month);
		date.updateDate(year, month_code, day);

		treatingPhysician.setText(FacebookSlider.medicalHistoryDetails.get(pos)
				.getTreatingPhysician());
		treatment.setText(FacebookSlider.medicalHistoryDetails.get(pos)
				.getTreatment());

		// allows the user to edit the details only on clicking the Edit button.
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				condition.setEnabled(true);
				date.setEnabled(true);
				treatment.setEnabled(true);
				treatingPhysician.setEnabled(true);
				edit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});

		// saves the updated data.
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				db = new PHRDb(getApplicationContext());
				db.openConnection();
				// Condition and treatment are required, but the treating physician may be left
				// empty.
				if (!condition.getText().toString().equals("")
						&& !getDateFromDatePicker(date).toString().equals("")
						&& !treatment.getText().toString().equals("")) {
					try {
						cur = db.getValues("Select * from medicalhistory ");

						// Matching on both the logged-in user and this entry's p_id limits the
						// update to the one row shown.
						String where = "uid= ? and p_id= ?";
						String[] whereArgs = {
								String.valueOf(MainActivity.loggedIn),
								String.valueOf(FacebookSlider.medicalHistoryDetails
										.get(pos).getP_id()) };

						db.updateMedicalHistory(where, condition.getText()
								.toString(), getDateFromDatePicker(date)
								.toString(), treatment.getText().toString(),
								treatingPhysician.getText().toString(),
								whereArgs);
						Toast.makeText(EditMedicalHistory.this,
								getResources().getString(R.string.updated),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

						e.printStackTrace();
						db.closeConnection();
					}

					// This runs whether or not the update threw, so any save that passes
					// validation closes the screen with RESULT_OK.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "medicalhistory");
					EditMedicalHistory.this.setResult(RESULT_OK, returnIntent);
					finish();
					delete.setVisibility(View.GONE);
					db.closeConnection();

				} else {
					// When validation fails the activity stays open so the user can fill in the
					// required fields.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EditMedicalHistory.this);
					builder.setCancelable(true);
					builder.setTitle(Html
							.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);

					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				}

			}
		});

		// Cancels the editing action.
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Cancel returns the same result code and extra as a save, so the result alone
				// does not tell the caller which button was used.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "medicalhistory");
				EditMedicalHistory.this.setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

		// deletes the current medical history on clicking the delete button.
		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditMedicalHistory.this);
				builder.setCancelable(true);
				builder.setTitle(Html
						.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The connection is opened only after the user confirms with Yes.
								db = new PHRDb(getApplicationContext());
								db.openConnection();
								try {
									cur = db.getValues("Select * from medicalconditions where uid=? and p_id= ?");

									String where = "uid= ? and p_id= ?";
									String[] whereArgs = {
											String.valueOf(MainActivity.loggedIn),
											String.valueOf(FacebookSlider.medicalHistoryDetails
													.get(pos).getP_id()) };

									// Removes the medicalhistory row that matches the logged-in
									// uid and this entry's p_id; the p_id is also passed as its
									// own argument.
									db.deleteOneRecord(
											FacebookSlider.medicalHistoryDetails
													.get(pos).getP_id(),
											"medicalhistory",
											whereArgs, where);
									// A successful delete closes the screen with the same result
									// that a save gives.
									Intent returnIntent = new Intent();
									returnIntent.putExtra("result",
											"medicalhistory");
									EditMedicalHistory.this.setResult(
											RESULT_OK, returnIntent);
									finish();

								} catch (Exception e) {
									db.closeConnection();
									e.printStackTrace();
								}
							}
						});
				// No only dismisses the dialog and leaves the record and the screen untouched.
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}

	// method of getting date from datepicker
	public static java.util.Date getDateFromDatePicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		// Calendar.getInstance starts at the current moment, and set(year, month, day) leaves the
		// hour, minute and second unchanged, so the returned Date carries the current time of day.
		// onCreate later reads only the day, month and year back from its toString form.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	/**
	 * Maps a three-letter English month abbreviation, ignoring case, to Calendar's zero-based
	 * month, so "jan" gives 0 and "DEC" gives 11; any other text leaves the result at -1.
	 */
	private int getMonthInt(String month) {
		int month_code = -1;

		if (month.equalsIgnoreCase("JAN")) {
			month_code = 0;
		} else if (month.equalsIgnoreCase("FEB")) {
			month_code = 1;
		} else if (month.equalsIgnoreCase("MAR")) {
			month_code = 2;
		} else if (month.equalsIgnoreCase("APR")) {
			month_code = 3;
		} else if (month.equalsIgnoreCase("MAY")) {
			month_code = 4;
		} else if (month.equalsIgnoreCase("JUN")) {
			month_code = 5;
		} else if (month.equalsIgnoreCase("JUL")) {
			month_code = 6;
		} else if (month.equalsIgnoreCase("AUG")) {
			month_code = 7;
		} else if (month.equalsIgnoreCase("SEP")) {
			month_code = 8;
		} else if (month.equalsIgnoreCase("OCT")) {
			month_code = 9;
		} else if (month.equalsIgnoreCase("NOV")) {
			month_code = 10;
		} else if (month.equalsIgnoreCase("DEC")) {
			month_code = 11;
		}

		return month_code;
	}

}

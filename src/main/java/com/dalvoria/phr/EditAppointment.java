/*
 * Shows one appointment of the logged-in user, chosen by the p_id in the "pos" extra, first
 * read-only and then editable. onCreate fills the name, notes, date and time pickers from the
 * stored row. Edit enables the inputs and swaps Edit and Delete for the doNotSync and Cancel
 * buttons. doNotSync checks the name and updates the row, while Delete asks for confirmation and
 * removes it. Cancel, a confirmed delete and a save each set RESULT_OK with "result" set to
 * "nonsync" and finish. The delete and save handlers each open their own PHRDb connection,
 * replacing the db field.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

public class EditAppointment extends Activity {
	EditText appointmentName;
	DatePicker date;
	EditText notes;
	PHRDb db;
	Cursor cur;
	Button edit;
	Button doNotSync;
	Button cancel;
	Button delete;
	TimePicker timePicker;
	/**
	 * The p_id from the "pos" extra, or 0 without extras.
	 */
	int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		date = (DatePicker) findViewById(R.id.datePicker);
		appointmentName = (EditText) findViewById(R.id.appointmentName);
		doNotSync = (Button) findViewById(R.id.doNotSync);
		cancel = (Button) findViewById(R.id.cancel);
		notes = (EditText) findViewById(R.id.notes);
		edit = (Button) findViewById(R.id.edit);
		delete = (Button) findViewById(R.id.delete);

		// The screen opens read-only; only the Edit handler enables the inputs.
		timePicker.setEnabled(false);
		date.setEnabled(false);
		appointmentName.setEnabled(false);
		notes.setEnabled(false);

		delete.setVisibility(View.VISIBLE);
		doNotSync.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);

		// Cancel is shown but stays disabled until Edit is pressed.
		cancel.setEnabled(false);

		db = new PHRDb(getApplicationContext());
		db.openConnection();

		Intent iin = getIntent();
		Bundle b = iin.getExtras();
		if (b != null) {
			// The extra is unboxed from Integer, so extras present without "pos" would throw here.
			pos = (Integer) b.get("pos");
		}

		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to edit mode is one-way: no handler returns the screen to read-only.
				timePicker.setEnabled(true);
				date.setEnabled(true);
				appointmentName.setEnabled(true);
				notes.setEnabled(true);
				cancel.setEnabled(true);

				edit.setVisibility(View.GONE);
				doNotSync.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditAppointment.this);
				builder.setCancelable(true);
				builder.setTitle("Are you sure you want to delete?");
				builder.setTitle(Html
						.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Opens a new connection and replaces the db field; it is closed
								// at the end of this handler or in the catch.
								db = new PHRDb(getApplicationContext());
								db.openConnection();
								try {
									cur = db.getValues("Select * from appointment ");
									// Matching on both uid and p_id means a p_id belonging to
									// another user deletes nothing.
									String whereClause = "uid= ? and p_id= ?";
									String[] whereArgs = {
											String.valueOf(MainActivity.loggedIn),
											String.valueOf(pos) };
									db.deleteOneRecord(pos, "appointment",
											whereArgs, whereClause);
									Intent returnIntent = new Intent();
									returnIntent.putExtra("result", "nonsync");
									setResult(RESULT_OK, returnIntent);
									// finish() only schedules the close, so the lines after it
									// still run.
									finish();
									delete.setVisibility(View.GONE);
									db.closeConnection();
								} catch (Exception e) {
									db.closeConnection();
									e.printStackTrace();
								}
							}
						});

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "nonsync");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		doNotSync.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				db = new PHRDb(getApplicationContext());
				db.openConnection();
				if (appointmentName.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EditAppointment.this);
					builder.setCancelable(true);
					builder.setTitle(Html
							.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					try {
						cur = db.getValues("Select * from appointment ");
						String whereClause = "uid= ? and p_id= ?";
						String[] whereArgs = {
								String.valueOf(MainActivity.loggedIn),
								String.valueOf(pos) };
						// The date is stored as Date.toString(), e.g. "Tue Mar 05 14:22:10 GMT
						// 2024". The loader below and AppointmentList parse that layout by fixed
						// offsets, so changing the format breaks both. The picked hour and minute
						// are stored as "hour-minute", as AddAppointment stores them.
						db.updateAppointment(whereClause, appointmentName
								.getText().toString(), getDateFromDatePicker(
								date).toString(),
								timePicker.getCurrentHour().toString() + "-" + timePicker.getCurrentMinute().toString(),
								notes.getText().toString(), whereArgs);
						Toast.makeText(EditAppointment.this,
								getResources().getString(R.string.updated),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						db.closeConnection();
					}
					// Runs after the try whether or not the update threw, so the caller gets the
					// same result either way.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "nonsync");
					setResult(RESULT_OK, returnIntent);
					finish();
					delete.setVisibility(View.GONE);
					db.closeConnection();
				}
			}

		});
		// Uses the connection opened in onCreate. If several rows match, each overwrites the
		// fields and the last one wins.
		Cursor cursor = db.getValues(
				"select * from appointment where uid =? and  p_id= ?",
				new String[] { String.valueOf(MainActivity.loggedIn),
						String.valueOf(pos) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A failure at any step skips the rest of this row; fields set before it keep
				// their new values.
				try {
					String name = cursor.getString(2);
					String note = cursor.getString(5);
					String date_saved = cursor.getString(3);
					// Example: for "Fri Nov 29 09:05:00 GMT 2024" this yields day 29, month "Nov"
					// mapped to 10 and year 2024, so updateDate(2024, 10, 29); DatePicker months
					// are zero-based like Calendar's.
					int day = Integer.parseInt(date_saved.substring(8, 10));
					String year_text = date_saved.substring(Math.max(0,
							date_saved.length() - 4));
					int year = Integer.parseInt(year_text);
					String month = (date_saved.substring(4, 7));
					int month_code = getMonthInt(month);
					date.updateDate(year, month_code, day);
					appointmentName.setText(name);
					notes.setText(note);
					// Time is stored as "hour-minute" without padding, e.g. "9-5" for 09:05,
					// giving hour 9 and minute 5.
					String[] time_saved = cursor.getString(4).split("-");
					timePicker.setCurrentHour(Integer.valueOf(time_saved[0]));
					timePicker.setCurrentMinute(Integer.valueOf(time_saved[1]));
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Calendar.getInstance() starts at the current moment, and set(year, month, day) changes only
	 * the date, so the returned Date carries the time of saving rather than the TimePicker's. For
	 * example, picking 5 March 2024 while saving at 14:22 stores a string starting "Tue Mar 05
	 * 14:22". The loaders read only day, month and year, so that time part is ignored.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	/**
	 * Maps the English three-letter month abbreviation from Date.toString(), which does not vary
	 * with locale, to Calendar's zero-based month, ignoring case; any other text gives -1.
	 */
	private int getMonthInt(String month) {
		if (month.equalsIgnoreCase("JAN"))
			return 0;
		else if (month.equalsIgnoreCase("FEB"))
			return 1;
		else if (month.equalsIgnoreCase("MAR"))
			return 2;
		else if (month.equalsIgnoreCase("APR"))
			return 3;
		else if (month.equalsIgnoreCase("MAY"))
			return 4;
		else if (month.equalsIgnoreCase("JUN"))
			return 5;
		else if (month.equalsIgnoreCase("JUL"))
			return 6;
		else if (month.equalsIgnoreCase("AUG"))
			return 7;
		else if (month.equalsIgnoreCase("SEP"))
			return 8;
		else if (month.equalsIgnoreCase("OCT"))
			return 9;
		else if (month.equalsIgnoreCase("NOV"))
			return 10;
		else if (month.equalsIgnoreCase("DEC"))
			return 11;
		else
			return -1;
	}

}

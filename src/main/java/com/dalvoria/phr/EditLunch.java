/*
 * Shows one lunch entry from the diet log for viewing and editing. The entry is picked by the
 * "position" extra as an index into the shared AddLunchList.listDiet list. onCreate opens a PHRDb
 * connection, reads the row for the logged-in user and that entry's p_id, and fills the food text
 * and the date and time pickers from it. Pressing Edit reveals Save and Delete. Save writes the
 * pickers and text back through updateDietLog, Delete removes the row after a confirmation dialog,
 * and Save, Delete and Cancel each start AddLunchList with mode 102 and then finish this screen.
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

public class EditLunch extends Activity {
	Button cancel;
	Button edit;
	Button save, delete;
	TimePicker time;
	DatePicker date;
	EditText foodtaken;
	Cursor cur;
	PHRDb db;
	TextView heading;
	/**
	 * position indexes AddLunchList.listDiet to choose the edited record, and it stays 0 when the
	 * intent carries no extras.
	 */
	int pos, position;
	TextView textview;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diet_log);
		textview = (TextView) findViewById(R.id.txtTitle);
		textview.setText("Edit Lunch");
		edit = (Button) findViewById(R.id.edit);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		foodtaken = (EditText) findViewById(R.id.foodtaken);
		
		date = (DatePicker) findViewById(R.id.datePicker1);
		time = (TimePicker) findViewById(R.id.timePicker1);
		// The screen opens in view mode, where only Edit and Cancel are shown until Edit is
		// pressed.
		save.setVisibility(View.GONE);
		edit.setVisibility(View.VISIBLE);
		delete.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		

		db = new PHRDb(getApplicationContext());
		db.openConnection();

		if (extras != null) {
			// When any extras are sent, both keys are expected to hold Integer values, because
			// they are cast and unboxed directly.
			pos = (Integer) extras.get("pos");
			position = (Integer) extras.get("position");
		}
		// The row must match both the logged-in user id and the list entry's p_id. If several rows
		// come back, each one overwrites the widgets in turn, so the last row wins.
		Cursor cursor = db.getValues(
				"select * from dietlog where uid =? and  p_id= ?",
				new String[] {
						String.valueOf(MainActivity.loggedIn),
						String.valueOf(AddLunchList.listDiet.get(position)
								.getPid()) });

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Any exception from a malformed row is caught below and ignored, and widgets not
				// yet filled keep their previous values.
				try {
					// Column 2 holds the date as Save writes it, which is
					// java.util.Date.toString() output. In that layout characters 4–6 are the
					// month abbreviation, characters 8–9 are the day of the month, and the last
					// four characters are the year.
					String date_saved = cursor.getString(2);
					int day = Integer.parseInt(date_saved.substring(8, 10));
					String year_text = date_saved.substring(Math.max(0,
							date_saved.length() - 4));
					int year = Integer.parseInt(year_text);
					String month = date_saved.substring(4, 7);
					// The abbreviation becomes DatePicker's zero-based month, so "Mar" gives 2.
					int month_code = getMonthInt(month);
					date.updateDate(year, month_code, day);
					String foodTaken = cursor.getString(4);
					foodtaken.setText(foodTaken);
					// The time is stored as "H-M", e.g. "7-5" for 07:05.
					String[] time_saved = cursor.getString(3).split("-");
					time.setCurrentHour(Integer.valueOf(time_saved[0]));
					time.setCurrentMinute(Integer.valueOf(time_saved[1]));

				} catch (Exception e) {
				}
			}
		} 
		// Edit switches to edit mode: it enables the inputs and swaps the Edit button for Save and
		// Delete.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				foodtaken.setEnabled(true);
				date.setEnabled(true);
				time.setEnabled(true);
				date.setEnabled(true);
				edit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);

			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each save opens its own connection, which is closed once the update branch
				// finishes.
				db = new PHRDb(getApplicationContext());
				db.openConnection();
				// Only the food text is required; an empty value shows the alert and nothing is
				// written.
				if (foodtaken.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EditLunch.this);
					builder.setCancelable(true);
					builder.setTitle(Html
							.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialog.dismiss();

								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else{
				try {
					cur = db.getValues("Select * from dietlog ");

					String where = "uid= ? and p_id= ?";
					String[] whereArgs = { String.valueOf(MainActivity.loggedIn),
							String.valueOf(AddLunchList.listDiet
									.get(position).getPid()) };
					// The date is stored as Date.toString() and the time as hour and minute joined
					// by a dash, which are the layouts onCreate parses back. The date string is
					// passed twice, and 102 and "lunch" are passed as fixed values.
					db.updateDietLog(where, getDateFromDatePicker(date)
							.toString(), time.getCurrentHour().toString() + "-" + time.getCurrentMinute().toString(), foodtaken.getText()
							.toString(), 102, "lunch", getDateFromDatePicker(
							date).toString(), whereArgs);
					Toast.makeText(EditLunch.this,
							getResources().getString(R.string.updated),
							Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
					db.closeConnection();
				}
				// After the update, or after a caught exception, a new AddLunchList is started
				// with mode 102 and this screen finishes. setResult only reaches a caller that
				// started this activity for a result.
				Intent returnIntent = new Intent(EditLunch.this,
						AddLunchList.class);
				setResult(RESULT_OK, returnIntent);
				returnIntent.putExtra("mode", 102);
				startActivity(returnIntent);
				finish();
				delete.setVisibility(View.GONE);
				db.closeConnection();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the row untouched and returns to a new AddLunchList with the same
				// mode 102 that Save uses.
				Intent returnIntent = new Intent(EditLunch.this,
						AddLunchList.class);
				returnIntent.putExtra("result", "lunch");
				setResult(RESULT_OK, returnIntent);
				returnIntent.putExtra("mode", 102);
				startActivity(returnIntent);
				finish();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditLunch.this);
				builder.setCancelable(true);
				builder.setTitle(Html
						.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The delete runs only once Yes confirms it, and it opens its own
								// connection.
								db = new PHRDb(getApplicationContext());
								db.openConnection();

								try {
									cur = db.getValues("Select * from dietlog where uid=? and p_id= ?");
									String where = "uid= ? and p_id= ?";
									String[] whereArgs = {
											String.valueOf(MainActivity.loggedIn),
											String.valueOf(AddLunchList.listDiet
															.get(position)
															.getPid()) };
									// The row is found again by user id and p_id. AddLunchList is
									// restarted only if this call returns without throwing;
									// otherwise the dialog is already dismissed and the screen
									// stays open.
									db.deleteOneRecord(
											AddLunchList.listDiet.get(position)
													.getPid(), "dietlog",
											whereArgs, where);
									Intent returnIntent = new Intent(
											EditLunch.this, AddLunchList.class);
									returnIntent.putExtra("mode", 102);
									startActivity(returnIntent);
									finish();
								} catch (Exception e) {
									db.closeConnection();
									e.printStackTrace();
								}
							}

						});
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

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a Date from the picker's day, zero-based month and year. Calendar.set(year, month,
	 * day) leaves the hour, minute and second of the current moment in place, so the result also
	 * carries the time of day at which it was called.
	 */
	public static java.util.Date getDateFromDatePicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	/**
	 * Maps a three-letter English month abbreviation, in any case, to 0–11, so "dec" gives 11; any
	 * other string gives -1.
	 */
	private int getMonthInt(String month) {
		int m = -1;
		if (month.equalsIgnoreCase("JAN")) {
			m = 0;
		} else if (month.equalsIgnoreCase("FEB")) {
			m = 1;
		} else if (month.equalsIgnoreCase("MAR")) {
			m = 2;
		} else if (month.equalsIgnoreCase("APR")) {
			m = 3;
		} else if (month.equalsIgnoreCase("MAY")) {
			m = 4;
		} else if (month.equalsIgnoreCase("JUN")) {
			m = 5;
		} else if (month.equalsIgnoreCase("JUL")) {
			m = 6;
		} else if (month.equalsIgnoreCase("AUG")) {
			m = 7;
		} else if (month.equalsIgnoreCase("SEP")) {
			m = 8;
		} else if (month.equalsIgnoreCase("OCT")) {
			m = 9;
		} else if (month.equalsIgnoreCase("NOV")) {
			m = 10;
		} else if (month.equalsIgnoreCase("DEC")) {
			m = 11;
		}
		return m;
	}
}

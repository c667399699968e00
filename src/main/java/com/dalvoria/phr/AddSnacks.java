/*
 * Adds a snack entry to the logged-in user's diet log, reusing the diet-log layout with save and
 * cancel shown and edit hidden. Save requires the food text. It writes the picked date, hour and
 * minute, meal code 104 and the type "snacks" through insertIntoDietLog, then starts AddSnacksList
 * with mode 104 and closes. A failed insert shows "Not Saved" and keeps the form. Cancel also goes
 * to AddSnacksList.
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

public class AddSnacks extends Activity {

	Button edit;
	Button save;
	Button cancel;
	Button delete;
	TextView textview;
	EditText foodtaken;
	DatePicker date;
	TimePicker time;
	PHRDb db;
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diet_log);
		textview = (TextView) findViewById(R.id.txtTitle);
		textview.setText("Add Snacks");
		edit = (Button) findViewById(R.id.edit);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);
		foodtaken = (EditText) findViewById(R.id.foodtaken);
		date = ((DatePicker) findViewById(R.id.datePicker1));
		time = ((TimePicker) findViewById(R.id.timePicker1));
		// Delete is bound, but its visibility is left as the layout sets it.
		save.setVisibility(View.VISIBLE);
		edit.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);

		save.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				db = new PHRDb(getApplicationContext());
				db.openConnection();

				// Only the food text is required, since the pickers always hold a value.
				if (foodtaken.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddSnacks.this);
					builder.setCancelable(true);
					builder.setTitle(Html
							.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					try {
						cur = db.getValues("Select * from insurance where uid= ? " , new String[]{String.valueOf(MainActivity.loggedIn)} );
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The time is built without zero padding, so 9:05 is stored as "9-5" and
						// 21:30 as "21-30". The same date string fills two of the arguments.
						db.insertIntoDietLog(
								MainActivity.loggedIn,
								getDateFromDatePicker(date).toString(),
								time.getCurrentHour().toString() + "-" + time.getCurrentMinute().toString(),
								foodtaken.getText().toString(), 104,"snacks",getDateFromDatePicker(date).toString());
						// On a failure in the insert or the toast the screen stays open with
						// what was typed.
						Toast.makeText(AddSnacks.this,
								getResources().getString(R.string.saved),
								Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AddSnacks.this, "Not Saved", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent returnIntent = new Intent(AddSnacks.this,
							AddSnacksList.class);
					// The same intent serves as the result and as the screen to start, so the list
					// opens fresh whether or not a caller is waiting for a result.
					returnIntent.putExtra("mode", 104);
					setResult(RESULT_OK, returnIntent);
					startActivity(returnIntent);
					finish();
				}
			}
		});

		// Cancel opens AddSnacksList with mode 104, the same place a save leads to.
		cancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent(AddSnacks.this,
						AddSnacksList.class);
				returnIntent.putExtra("mode", 104);
				setResult(RESULT_OK, returnIntent);
				startActivity(returnIntent);
				finish();
			}
		});
	}

	// get a date from the date picker
	public static java.util.Date getDateFromDatePicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		// Only the date fields are replaced, so the returned Date carries the current hour, minute
		// and second. Picking 5 March at 14:20 gives 5 March 14:20 plus the current seconds.
		calendar.set(year, month, day);

		return calendar.getTime();
	}

}

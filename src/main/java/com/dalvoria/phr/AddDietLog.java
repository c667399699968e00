/*
 * Screen for logging a meal. The intent's "mode" extra decides which meal the entry belongs to.
 * The save button checks that some food was entered, writes a dietlog row through PHRDb with the
 * picked date and time, and returns RESULT_OK; a failed insert keeps the screen open instead.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

public class AddDietLog extends Activity {

	DatePicker date;
	TimePicker time;
	PHRDb db;
	Button save;
	Button cancel;
	EditText foodtaken;
	Cursor cur;
	TextView heading;
	Button delete,edit;
	/**
	 * Meal code taken from the launching intent; it stays 0 when the intent carries no extras.
	 */
	int mode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.diet_log);
		date = (DatePicker) findViewById(R.id.date); 
		time = (TimePicker) findViewById(R.id.time);
		foodtaken = (EditText) findViewById(R.id.foodTaken);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);
		edit = (Button) findViewById(R.id.edit);
		save = (Button) findViewById(R.id.save);
		heading = (TextView) findViewById(R.id.txtTitle);
				Intent iin= getIntent();
				final Bundle b = iin.getExtras();
				// Keeps the keyboard closed when the screen opens.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if(b!=null)
				{
					mode =(Integer) b.get("mode");
				}


		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean validate = false;
				// Opened on every press, before the food field is checked.
				db = new PHRDb(getApplicationContext());
				db.openConnection();
				// Food taken is the only required field, since the pickers always hold a value.
				if (foodtaken.getText().toString().equals("")) {
					validate = false;
				}  else {
					validate = true;
				}
				if (validate == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AddDietLog.this);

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
				} else {
					try {
						cur = db.getValues("Select * from dietlog where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The mode passed in the intent selects the meal
					try {
						// 101 to 104 map to breakfast, lunch, dinner and snacks; a breakfast reopens
						// the breakfast list. Any other value, including the default 0 when no
						// extras were passed, inserts nothing but still finishes with RESULT_OK.
						if ( mode == 101) {
							// Each insert stores the date text, the time as unpadded hour and
							// minute joined by "-" (9:05 becomes "9-5"), the food, the mode, the
							// meal name and an empty final value.
							db.insertIntoDietLog(MainActivity.loggedIn, getDateFromDatePicker(date).toString(), time.getCurrentHour().toString() + "-" + time.getCurrentMinute().toString(), foodtaken.getText().toString(), mode , "breakfast", "");
							startActivity(new Intent(AddDietLog.this, ShowListOfDiets.class).putExtra("mode", mode));
						}else if ( mode == 102) {
							db.insertIntoDietLog(MainActivity.loggedIn, getDateFromDatePicker(date).toString(), time.getCurrentHour().toString() + "-" + time.getCurrentMinute().toString(), foodtaken.getText().toString(), mode , "lunch", "");
						} else if ( mode == 103) {
							db.insertIntoDietLog(MainActivity.loggedIn, getDateFromDatePicker(date).toString(), time.getCurrentHour().toString() + "-" + time.getCurrentMinute().toString(), foodtaken.getText().toString(), mode , "dinner", "");
						} else if ( mode == 104) {
							db.insertIntoDietLog(MainActivity.loggedIn, getDateFromDatePicker(date).toString(), time.getCurrentHour().toString() + "-" + time.getCurrentMinute().toString(), foodtaken.getText().toString(), mode , "snacks", "");
						}
					} catch (Exception e) {
						// On failure this shows "Not Saved" and returns before setting a result or
						// finishing, so the entry can be retried as typed.
						Toast.makeText(AddDietLog.this, "Not Saved", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result","dietlog");
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		// Cancel sets the same RESULT_OK and "dietlog" extra as a save, so the result alone does
		// not show which button was used.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","dietlog");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
	}
	/**
	 * Returns the picked day at the current clock time, because Calendar.getInstance supplies the
	 * present moment and set(year, month, day) overwrites only the date fields.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker){
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year =  datePicker.getYear();
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return calendar.getTime();
	}
}

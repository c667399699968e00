/*
 * Screen for recording a current medication. The save button checks the required fields, rejects a
 * name the user already has, and schedules a reminder alarm when the picked date and time are
 * still ahead. It then inserts the row through PHRDb and returns RESULT_OK. The date picker's
 * listener holds it to today or earlier, while the alarm needs a moment after now, so only a later
 * time on today can set one. The cancel button returns the same result as a save.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

public class AddCurrentMedications extends Activity {
	Button save;
	Button cancel;
	EditText medication;
	DatePicker date;
	EditText dose;
	EditText physician;
	EditText indication;
	EditText note;
	ImageView cal;
	TimePicker time;
	Cursor cur;
	PHRDb db;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_medication);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		cal = (ImageView) findViewById(R.id.calendar);

		// Keeps the keyboard closed when the screen opens, so the pickers are visible first.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		medication = (EditText) findViewById(R.id.medication);
		date = (DatePicker) findViewById(R.id.date);
		dose = (EditText) findViewById(R.id.dose);
		physician = (EditText) findViewById(R.id.prescribingProvider);
		indication = (EditText) findViewById(R.id.indication);
		note = (EditText) findViewById(R.id.note);
		time = (TimePicker) findViewById(R.id.time);

		medication.setEnabled(true);
		date.setEnabled(true);
		dose.setEnabled(true);
		physician.setEnabled(true);
		indication.setEnabled(true);
		note.setEnabled(true);
		// Opens on today; a date in the future is reset to today
		Calendar today = Calendar.getInstance();
		date.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear,
					int dayOfMonth) {
				if (isDateAfter(view))
				{
					// Passing this listener back into init keeps it attached, so later changes are
					// still checked.
					Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);

				}
			}

			// Builds midnight of the picked day and compares it with now. Today's midnight has
			// already passed, so today stays selected; any later day's midnight is still ahead and
			// triggers the reset.
			private boolean isDateAfter(DatePicker tempView) {
				Calendar mCalendar = Calendar.getInstance();
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.set(tempView.getYear(), tempView.getMonth(),
						tempView.getDayOfMonth(), 0, 0, 0);
				return tempCalendar.after(mCalendar);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Medication, dose and prescribing provider must be non-empty; indication and note
				// may be left blank.
				boolean validate = false;
				// The connection is opened on every press, including presses that then fail
				// validation.
				db = new PHRDb(getApplicationContext());
				db.openConnection();
				if (medication.getText().toString().equals("")) {
					validate = false;
				} else if (dose.getText().toString().equals(""))  {
					validate = false;
				} else if (physician.getText().toString().equals(""))  {
					validate = false;
				} else {
					validate = true;
				}
				if (validate == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddCurrentMedications.this);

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
						cur = db.getValues("Select * from current_medication where uid= ? ",
								new String[] { String
										.valueOf(MainActivity.loggedIn) });
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The duplicate check matches the name among the logged-in user's medications.
					Cursor sameMedication = db.getValues("Select * from current_medication where medication = ? and uid= ? ",
							new String[] { medication.getText().toString(), String.valueOf(MainActivity.loggedIn) });
					// A match shows a toast and returns without saving or closing, leaving the
					// form as it was.
					if (sameMedication.getCount() > 0) {
						Toast.makeText(AddCurrentMedications.this, "Condition already exists", Toast.LENGTH_SHORT).show();
					} else {
						// The reminder combines the picked day with the time picker's hour and
						// minute at second zero. If that is not after now, for example today with
						// an earlier hour, only a toast is shown, but the medication is still
						// saved below.
						Calendar current = Calendar.getInstance();
						Calendar reminderTime= Calendar.getInstance();
						reminderTime.set(date.getYear(),date.getMonth() , date.getDayOfMonth(), time.getCurrentHour().intValue(), time.getCurrentMinute().intValue(), 0);
						if ((reminderTime.compareTo(current) <= 0)) {
							Toast.makeText(getApplicationContext(), "Invalid Date/Time", Toast.LENGTH_LONG).show();
						} else {
							setAlarm(reminderTime);
						}
						// The saved date comes from getDateFromDatePicker, so it carries the
						// current clock time rather than the picked hour and minute. The time
						// picker feeds only the alarm.
						db.insertIntoCurrentMedication(MainActivity.loggedIn, medication
								.getText().toString(), dose.getText().toString(),
								physician.getText().toString(), indication
										.getText().toString(),
								getDateFromDatePicker(date).toString(), note
										.getText().toString());
						Toast.makeText(AddCurrentMedications.this,
								getResources().getString(R.string.saved),
								Toast.LENGTH_SHORT).show();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", "current_medication");
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}
				}
			}
		});

		// Cancel sets the same RESULT_OK and "current_medication" extra as a successful save, so
		// the caller cannot tell the two apart from the result alone.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "current_medication");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	/**
	 * The repeating call replaces the one-shot alarm registered with the same PendingIntent. What
	 * remains is an inexact daily RTC_WAKEUP alarm, starting at targetCal, that broadcasts to
	 * AlarmReceiver.
	 */
	private void setAlarm(Calendar targetCal){

		Toast.makeText(getApplicationContext(), "Alarm is set  "
				+ targetCal.getTime(), Toast.LENGTH_LONG).show();

		Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
		// The reminder's time is the request code, so a medication's alarm does not replace the
		// alarm of another medication set for another time.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), (int) targetCal.getTimeInMillis(), intent,0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Same conversion as the other screens: the picked day with the current time of day attached,
	 * since set(year, month, day) leaves the clock fields as getInstance set them.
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
	 * Maps a three-letter English month abbreviation, in any letter case, to Calendar's zero-based
	 * month index, so "jan" gives 0 and "Dec" gives 11. Anything else, including a full month
	 * name, gives -1.
	 */
	private int getMonthInt(String s) {
		if (s.equalsIgnoreCase("JAN"))
			return 0;
		else if (s.equalsIgnoreCase("FEB"))
			return 1;
		else if (s.equalsIgnoreCase("MAR"))
			return 2;
		else if (s.equalsIgnoreCase("APR"))
			return 3;
		else if (s.equalsIgnoreCase("MAY"))
			return 4;
		else if (s.equalsIgnoreCase("JUN"))
			return 5;
		else if (s.equalsIgnoreCase("JUL"))
			return 6;
		else if (s.equalsIgnoreCase("AUG"))
			return 7;
		else if (s.equalsIgnoreCase("SEP"))
			return 8;
		else if (s.equalsIgnoreCase("OCT"))
			return 9;
		else if (s.equalsIgnoreCase("NOV"))
			return 10;
		else if (s.equalsIgnoreCase("DEC"))
			return 11;
		else
			return -1;

	}
}

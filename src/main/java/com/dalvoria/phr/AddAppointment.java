/*
 * Screen for adding an appointment. On the button press it checks the fields, writes one
 * appointment row for the logged-in user through PHRDb, and returns RESULT_OK with a "nonsync"
 * result extra to the activity that started it. The pickers and text boxes are read only at that
 * press.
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

public class AddAppointment extends Activity {

	EditText appointmentName;
	DatePicker date;
	TimePicker timePicker; 
	EditText notes;
	/**
	 * The database and cursor fields are assigned inside the click handler, not in onCreate, so
	 * they stay null until the first press that passes validation.
	 */
	PHRDb db;
	Button doNotSync;
	Cursor cur;
	Button sync;
	
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	
		    setContentView(R.layout.appointment);
		    timePicker = (TimePicker) findViewById(R.id.timePicker);
		    date = (DatePicker) findViewById(R.id.datePicker);
		    appointmentName = (EditText) findViewById(R.id.appointmentName);
		    doNotSync = (Button) findViewById(R.id.doNotSync);
		    notes = (EditText) findViewById(R.id.notes);
		    
		    doNotSync.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean validate = false;
					// Only rejected when both the name and the notes are empty
					if (appointmentName.getText().toString().equals("") && notes.getText().toString().equals("")) {
						validate = false;
					} else {
						validate = true;
					}
					
					// The dialog only informs the user. The activity stays open with the input
					// intact, so the save can be retried.
					if (validate == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(AddAppointment.this);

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
							db = new PHRDb(getApplicationContext());
							db.openConnection();	
							cur = db.getValues("Select * from appointment where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The time picker's hour and minute are stored as "hour-minute", and the date
						// goes in as the text of Date.toString(). The row is tagged "donotsync".
						db.insertValuesAppointment(MainActivity.loggedIn, appointmentName.getText().toString(), getDateFromDatePicker(date).toString(), timePicker.getCurrentHour().toString() + "-" + timePicker.getCurrentMinute().toString(), notes.getText().toString(),"donotsync");
						Toast.makeText(AddAppointment.this,getResources().getString(R.string.saved),Toast.LENGTH_SHORT ).show();
						// RESULT_OK with the "nonsync" extra is the only result this screen sets
						// itself.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result","nonsync");
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}
				}
			});
		
	}
	
	/**
	 * Calendar.getInstance starts from the current moment, and set(year, month, day) replaces only
	 * the date fields, so the returned Date carries the current clock time on the picked day. The
	 * month is the zero-based value DatePicker gives, which matches Calendar's numbering.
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

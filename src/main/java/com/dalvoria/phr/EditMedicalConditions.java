/*
 * Shows one medical condition from the shared FacebookSlider.medConditionsList, chosen by the
 * "pos" extra. The condition, onset date, treatment and physician fields stay disabled until Edit
 * is pressed. A change listener holds the onset date picker to today or earlier. Save checks that
 * every text field is filled, then writes the values for the logged-in user and the entry's p_id
 * through updateMedicalConditions. Delete asks for confirmation and removes that row. Save, Delete
 * and Cancel each set RESULT_OK with the "medicalconditions" result extra and finish, handing
 * control back to the caller rather than starting a new screen.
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
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.Calendar;
import java.util.Date;

public class EditMedicalConditions extends Activity {
	EditText condition; 	
	EditText treatment;
	EditText treatingPhysician;
	
	
	DatePicker date;
	Cursor cur;
	PHRDb db;
	Button save,edit,cancel,delete;
	/**
	 * This is the index into FacebookSlider.medConditionsList, and it stays 0 if the intent has no
	 * extras.
	 */
	int pos;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_medicalconditions);
		 // Keeps the soft keyboard hidden when the screen opens; every input starts disabled
		 // anyway.
		 getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				pos =  (Integer) extras.get("pos");			
			}
			
		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);

		condition=(EditText)findViewById(R.id.condition);
		date = (DatePicker)findViewById(R.id.dateOfOnset);
		treatment=(EditText)findViewById(R.id.treatment);
		treatingPhysician=(EditText)findViewById(R.id.physicianMedical);
		
		edit=(Button)findViewById(R.id.edit);
		delete=(Button)findViewById(R.id.delete);
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		// The record opens read-only, and Edit is the only path that enables these inputs.
		condition.setEnabled(false);
		date.setEnabled(false);
		treatment.setEnabled(false);
		treatingPhysician.setEnabled(false);
		// disabling future selection(if condition started from a future date)
		
		date.init(0, 0, 0, new DatePicker.OnDateChangedListener() {
			// Whenever the picked day is later than today, the picker is re-initialised to today's
			// year, month and day with this same listener, so later changes are still checked.
			@Override
			public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				if (isDateAfter(view)) {
					Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH), this);
				}
			}

			// Compares midnight of the picked day with the current moment. Today's midnight is
			// earlier than now, so today is accepted, while tomorrow's midnight is later and
			// triggers the reset.
			private boolean isDateAfter(DatePicker tempView) {
				Calendar mCalendar = Calendar.getInstance();
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.set(tempView.getYear(), tempView.getMonth(),tempView.getDayOfMonth(), 0, 0, 0);
				return tempCalendar.after(mCalendar);
			}
		});

//*******************displaying the selected condition in the fields************************
 
		condition.setText(FacebookSlider.medConditionsList.get(pos).getCondition());
		// The stored date is Date.toString() output as written by Save. The month sits at
		// characters 4–6, the day at characters 8–9, and the year in the last four characters.
		String date_saved = FacebookSlider.medConditionsList.get(pos).getDate();
		int day = Integer.parseInt(date_saved.substring(8, 10)); 
		String year_text = date_saved.substring(Math.max(0, date_saved.length() - 4)); 
		int year = Integer.parseInt(year_text); 
		String month = date_saved.substring(4, 7);
		// The abbreviation becomes the zero-based picker month, so "Oct" maps to 9.
		int month_code = getMonthInt(month); 
		date.updateDate(year, month_code, day);
		treatingPhysician.setText(FacebookSlider.medConditionsList.get(pos).getTreatingPhysician());
		treatment.setText(FacebookSlider.medConditionsList.get(pos).getTreatment());
		
		//*********************setting onclick listener for edit button********************************
		
		edit.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlocks the inputs and hides Delete, so a record being edited can only be saved
				// or cancelled.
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
		
		//*********************setting onclick listener for save button********************************
		save.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each save opens its own connection before validating the fields.
				db = new PHRDb(getApplicationContext());
				db.openConnection();
			
				
				// If any text field is empty, the mandatory-fields alert is shown and the update
				// is skipped.
				if(condition.getText().toString().equals("") || getDateFromDatePicker(date).toString().equals("") || treatingPhysician.getText().toString().equals("") || treatment.getText().toString().equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(EditMedicalConditions.this); 
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					      @Override
					      public void onClick(DialogInterface dialog, int which) {

					          dialog.dismiss();dialog.dismiss();

					      }
					  });
					
					AlertDialog alert = builder.create();
					alert.show();
				}  else {
				
				
				try {
					cur = db.getValues("Select * from medicalconditions ");
					

						// The update is restricted to the logged-in user's row that has the list
						// entry's p_id.
						String where = "uid= ? and p_id= ?";
						String[] whereArgs = { String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.medConditionsList.get(pos).getP_id()) };
						db.updateMedicalConditions(where,condition.getText().toString(),getDateFromDatePicker(date).toString(),treatment.getText().toString(),treatingPhysician.getText().toString(),whereArgs);
						Toast.makeText(EditMedicalConditions.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();

					
				} catch (Exception e) {					
					e.printStackTrace();
					db.closeConnection();
				}
				// The result goes back to the caller whether the update succeeded or threw, so in
				// this branch the caller gets RESULT_OK with the "medicalconditions" tag.
				Intent returnIntent  = new Intent();
				returnIntent.putExtra("result","medicalconditions");
				setResult(RESULT_OK, returnIntent);
				finish();
				delete.setVisibility(View.GONE);
				db.closeConnection();
				}
			}
		});
		
		//*********************setting onclick listener for cancel button********************************
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel returns the same result as Save without touching the database.
				Intent returnIntent  = new Intent();
				returnIntent.putExtra("result","medicalconditions");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
		//*********************setting onclick listener for delete button********************************

		delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditMedicalConditions.this); 
				builder.setCancelable(true);
				builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				      @Override
				      public void onClick(DialogInterface dialog, int which) {
				          dialog.dismiss();		
				          // The deletion runs only after Yes is pressed, and it uses a new
				          // connection.
				          db = new PHRDb(getApplicationContext());
							db.openConnection();
				          try {
				        	  cur = db.getValues("Select * from medicalconditions where uid=? and p_id= ?");
								String where = "uid= ? and p_id= ?";
								String[] whereArgs = { String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.medConditionsList.get(pos).getP_id()) };
								// Removes the row identified by p_id for this user. The result is
								// set and the screen finished only if this call does not throw;
								// otherwise the connection is closed and the screen stays open.
								db.deleteOneRecord(FacebookSlider.medConditionsList.get(pos).getP_id(),"medicalconditions", whereArgs, where);									
								Intent returnIntent = new Intent();
								returnIntent.putExtra("result","medicalconditions");
								setResult(RESULT_OK,returnIntent);
								finish();
				          	} catch (Exception e) {					
				          		db.closeConnection();
				          		e.printStackTrace();
				          	}
				        }
				  });
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				          dialog.dismiss();
				        }
					});
				AlertDialog alert = builder.create();
				alert.show();
		        }
			});
	}
	
		/**
		 * Sets the picker's day, zero-based month and year on a Calendar that keeps the current
		 * time of day, and returns that moment as a Date.
		 */
		public static java.util.Date getDateFromDatePicker(DatePicker datePicker){
			  int day = datePicker.getDayOfMonth();
			  int month = datePicker.getMonth();
			  int year =  datePicker.getYear();

			  Calendar calendar = Calendar.getInstance();
			  calendar.set(year, month, day);

			  return calendar.getTime();
			}
		/**
		 * Returns 0 for "JAN" through 11 for "DEC", ignoring case, and -1 for any other text.
		 */
		private int getMonthInt(String month)
		{
			int m =-1;
			if(month.equalsIgnoreCase("JAN"))
				m=0;
			else if(month.equalsIgnoreCase("FEB"))
				m=1;
			else if(month.equalsIgnoreCase("MAR"))
				m=2;
			else if(month.equalsIgnoreCase("APR"))
				m=3;
			else if(month.equalsIgnoreCase("MAY"))
				m=4;
			else if(month.equalsIgnoreCase("JUN"))
				m=5;
			else if(month.equalsIgnoreCase("JUL"))
				m=6;
			else if(month.equalsIgnoreCase("AUG"))
				m=7;
			else if(month.equalsIgnoreCase("SEP"))
				m=8;
			else if(month.equalsIgnoreCase("OCT"))
				m=9;
			else if(month.equalsIgnoreCase("NOV"))
				m=10;
			else if(month.equalsIgnoreCase("DEC"))
				m=11;
			return m;
		}
		
}

/*
 * Shows one saved current-medication entry, chosen by the "pos" extra from the shared static
 * currentMedicationListDetails list. The screen opens read-only and becomes editable when the user
 * presses edit. onCreate fills the fields from that entry and parses its stored date string into
 * the DatePicker, then wires four buttons. Edit enables the inputs and swaps edit and delete for
 * save. Save checks the required fields and updates the row matched by logged-in user and p_id,
 * while delete asks for confirmation and removes that row. Save, cancel and a confirmed delete
 * each set RESULT_OK with extra "result"="current_medication" and finish.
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

public class EditCurrentPrescriptions extends Activity {
	 
	EditText medication,dose,physician,indication,note;
	DatePicker date;
	Button edit,save,cancel,delete;
	PHRDb db;
	Cursor cur;
	
	/**
	 * Index into currentMedicationListDetails; it stays 0 when the intent carries no extras, so
	 * the first entry is shown.
	 */
	int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_medication);
		
		 Intent iin= getIntent();
		 
		 // All inputs start disabled, so the soft keyboard is kept hidden when the screen opens.
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		 Bundle b = iin.getExtras();
		 
		 if(b!=null)
		 {
		 pos =(Integer) b.get("pos");
		 }
		 save =(Button)findViewById(R.id.save);
		 cancel = (Button)findViewById(R.id.cancel);
		 medication =(EditText)findViewById(R.id.medication);
		 date = (DatePicker)findViewById(R.id.date);
		 dose =(EditText)findViewById(R.id.dose);
		 physician =(EditText) findViewById(R.id.prescribingProvider); 
		 indication =(EditText)findViewById(R.id.indication);
		 note = (EditText) findViewById(R.id.note);
		 edit=(Button)findViewById(R.id.edit);
		 delete =(Button)findViewById(R.id.delete);
		 // View mode: delete, cancel and edit are visible, save is hidden, and every input is
		 // disabled until edit is pressed.
		 delete.setVisibility(View.VISIBLE);
		 save.setVisibility(View.GONE);
		 cancel.setVisibility(View.VISIBLE);
		 edit.setVisibility(View.VISIBLE);
		 medication.setEnabled(false);
		 date.setEnabled(false);
		 dose.setEnabled(false);
		 physician.setEnabled(false);
		 indication.setEnabled(false);
		 note.setEnabled(false);
		 date.setEnabled(false);
		 dose.setText(FacebookSlider.currentMedicationListDetails.get(pos).getDose());
		 physician.setText(FacebookSlider.currentMedicationListDetails.get(pos).getPhysician());
		 indication.setText(FacebookSlider.currentMedicationListDetails.get(pos).getIndication());
		 note.setText(FacebookSlider.currentMedicationListDetails.get(pos).getNote());	
		 medication.setText(FacebookSlider.currentMedicationListDetails.get(pos).getMedication());
		 String date_saved = FacebookSlider.currentMedicationListDetails.get(pos).getDate();
		 
			// Saved value is a Date.toString() string: "EEE MMM dd HH:mm:ss zzz yyyy"
			int day =  Integer.parseInt(date_saved.substring(8,10));
			String year_text = date_saved.substring(Math.max(0, date_saved.length() - 4));
		
			int year =  Integer.parseInt(year_text);
			
			String month =  date_saved.substring(4,7);
			// getMonthInt turns the abbreviation into the zero-based month DatePicker expects,
			// e.g. "Mar" gives 2.
			int month_code = getMonthInt(month);
			date.updateDate(year, month_code, day);
		 // Dates in the future are reset to today
		 date.init(year, month_code, day, new DatePicker.OnDateChangedListener() {

		        @Override
		        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            if (isDateAfter(view))
		            {
		                Calendar mCalendar = Calendar.getInstance();
		                // Passing this same listener back into init keeps the clamp active after
		                // the reset to today.
		                view.init(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH), this);
		            }
		        }

		        private boolean isDateAfter(DatePicker tempView)
		        {
		            Calendar mCalendar = Calendar.getInstance();
		            Calendar tempCalendar = Calendar.getInstance();
		            // The chosen day is compared at midnight against the current moment, so today
		            // is still accepted and only a later day counts as after.
		            tempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
		            return tempCalendar.after(mCalendar);
		        }
		    });

		 

		 
		 edit.setOnClickListener(new View.OnClickListener()
		 {

			@Override
			public void onClick(View v) {
				
				// Switches to edit mode by enabling every input, hiding edit and delete and
				// showing save; cancel stays visible.
				medication.setEnabled(true);
				date.setEnabled(true);
				dose.setEnabled(true);
				physician.setEnabled(true);
				indication.setEnabled(true);
				note.setEnabled(true);
				date.setEnabled(true);
				edit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				
				
				
			}
			 
		 });
		
		 save.setOnClickListener(new View.OnClickListener()
		 {

			@Override
			public void onClick(View v) {
				 db = new PHRDb(getApplicationContext());
			        db.openConnection();
			        // Medication, dose and prescribing provider are required. If any is empty, a
			        // dialog appears and the handler returns before any update.
			        if(medication.getText().toString().equals("") || dose.getText().toString().equals("") || physician.getText().toString().equals("")){
			        	
			        	AlertDialog.Builder builder=new AlertDialog.Builder(EditCurrentPrescriptions.this);
						builder.setCancelable(true);
						builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
						builder.setInverseBackgroundForced(true);
						builder.setPositiveButton("OK",new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								dialog.dismiss();
							}
						});
						AlertDialog alert=builder.create();
						alert.show();
						
						return;
			        }
				try
				{
					
									cur=db.getValues("Select * from current_medication ");	      
					 					 
					 					String where = "uid= ? and p_id= ?"; 
					 					
					 					// Values fill the where placeholders in order: uid is the
					 					// logged-in user and p_id is the id of the entry shown.
					 					String[] whereArgs = { String.valueOf(MainActivity.loggedIn), String.valueOf(FacebookSlider.currentMedicationListDetails.get(pos).getPid()) }; 
			    				 
			    				 // The date is written with Date.toString(), the same format
			    				 // onCreate parses back, so an edited entry reopens correctly.
			    				 db.updateCurrentMedication(where,medication.getText().toString(), dose.getText().toString(), physician.getText().toString(), indication.getText().toString(), 
							        	        		getDateFromDatePicker(date).toString(), note.getText().toString(),whereArgs);
									
									Toast.makeText(EditCurrentPrescriptions.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
								
								
				}
				catch (Exception e)
				{
					e.printStackTrace();
					db.closeConnection();
				}
				// This runs even when the update threw, so the caller always gets RESULT_OK after
				// save.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","current_medication");
				setResult(RESULT_OK, returnIntent);
				 finish();
				 delete.setVisibility(View.GONE);
				db.closeConnection();
			}
			 
		 });
		 // Cancel drops unsaved edits but reports the same RESULT_OK and "result" extra as save
		 // does.
		 cancel.setOnClickListener(new View.OnClickListener()
		 {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","current_medication");
				setResult(RESULT_OK, returnIntent);
				finish();
				
				
			}
		 });

		 // Deletion only happens through the "Yes" button of the confirmation dialog; "No" just
		 // dismisses it.
		 delete.setOnClickListener(new View.OnClickListener()
		 {

			@Override
			public void onClick(View v) {
				
				 AlertDialog.Builder builder=new AlertDialog.Builder(EditCurrentPrescriptions.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							db=new PHRDb(getApplicationContext());
							db.openConnection();
							try
							{
								cur=db.getValues("Select * from current_medication where uid=? and p_id= ?");
								String where="uid= ? and p_id= ?";		
								String whereArgs[]={String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.currentMedicationListDetails.get(pos).getPid())};	
								// Removes the row keyed by the entry's p_id and the logged-in uid,
								// then returns RESULT_OK and closes. If an exception is thrown,
								// the activity stays open.
								db.deleteOneRecord(FacebookSlider.currentMedicationListDetails.get(pos).getPid(), "current_medication", whereArgs, where);
								
								Intent returnIntent = new Intent();
								returnIntent.putExtra("result","current_medication");
								setResult(RESULT_OK, returnIntent);
								
								finish();
								
							}
							catch (Exception e) 
							{
								db.closeConnection();
								e.printStackTrace();
							}
								
					}
					});
					
					
					builder.setNegativeButton("No",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
														
						}
					});
					AlertDialog alert=builder.create();
					alert.show();
				
				
				
			}
			 
		 });
		
	}
	/**
	 * Builds a Date from the picker's year, month and day. Only those fields are set on
	 * Calendar.getInstance(), so the time of day is the current clock time.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker){
	    int day = datePicker.getDayOfMonth();
	    int month = datePicker.getMonth();
	    int year =  datePicker.getYear();

	    Calendar calendar = Calendar.getInstance();
	    calendar.set(year, month, day);

	    return calendar.getTime();
	  }
	/**
	 * Maps a three-letter English month abbreviation, case-insensitively, to 0-11, and returns -1
	 * for anything else.
	 */
	private int getMonthInt(String month)
	{
		if(month.equalsIgnoreCase("JAN"))
		{
			return 0;
		}
		else if(month.equalsIgnoreCase("FEB"))
		{
			return 1;
		}
		else if(month.equalsIgnoreCase("MAR"))
		{
			return 2;
		}
		else if(month.equalsIgnoreCase("APR"))
		{
			return 3;
		}
		else if(month.equalsIgnoreCase("MAY"))
		{
			return 4;
		}
		else if(month.equalsIgnoreCase("JUN"))
		{
			return 5;
		}
		else if(month.equalsIgnoreCase("JUL"))
		{
			return 6;
		}
		else if(month.equalsIgnoreCase("AUG"))
		{
			return 7;
		}
		else if(month.equalsIgnoreCase("SEP"))
		{
			return 8;
		}
		else if(month.equalsIgnoreCase("OCT"))
		{
			return 9;
		}
		else if(month.equalsIgnoreCase("NOV"))
		{
			return 10;
		}
		else if(month.equalsIgnoreCase("DEC"))
		{
			return 11;
		}
		else
		{
			return -1;
		}
		
	}
}

/*
 * Records that the logged-in user received a chosen immunization on a chosen date, and refuses a
 * second entry of the same kind on the same day. onCreate wires a date picker that cannot move
 * past today. Save then checks the spinner, loads the stored rows for that immunization, and
 * compares each of the user's stored dates with the picked one. Stored dates are Date.toString
 * text, so getMonthInt maps the month abbreviation back to a zero-based month before both sides
 * are formatted as dd-MM-yyyy and compared. It inserts and finishes with RESULT_OK only when no
 * match is found.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddImunization extends Activity
{
	Spinner immunization;
	EditText reaction;
	DatePicker date;
	Cursor cur;
	PHRDb db;
	Button edit,save,cancel;
	TextView heading;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_immunization);
		
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		immunization=(Spinner)findViewById(R.id.spinnerImmunization);
		reaction=(EditText)findViewById(R.id.reactionImmunization);
		date=(DatePicker)findViewById(R.id.date);
		edit=(Button)findViewById(R.id.edit);
		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);
		heading=(TextView) findViewById(R.id.txtTitle);
		save.setVisibility(View.VISIBLE);
		edit.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		heading.setText("Add Immunization");
		reaction.setEnabled(true);
		Calendar today = Calendar.getInstance();
	
		// Opens on today; the listener snaps the picker back to today whenever a later date is chosen.
		date.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			
			// Resets the picker to today whenever a future date is chosen
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				if (isDateAfter(view)){

					Calendar mCalendar = Calendar.getInstance();
					// Passing this keeps the same listener attached after the reset, so later
					// future picks are caught too.
					view.init(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), this);					
				}
			}

			// The picked day is set to 00:00:00 and compared with now. Today becomes midnight,
			// which is not after now, so it stays allowed; tomorrow is after now and triggers the
			// reset.
			private boolean isDateAfter(DatePicker tempView) {
				Calendar mCalendar = Calendar.getInstance();
				Calendar tempCalendar = Calendar.getInstance();          
				tempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
				return tempCalendar.after(mCalendar);
			}
		});
		
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				db=new PHRDb(getApplicationContext());
				db.openConnection();
				try
				{
					cur=db.getValues("Select * from immunization where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// The alert appears when the selected spinner text is empty.
				if(immunization.getSelectedItem().toString().equals("") || getDateFromDatePicker(date).toString().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(AddImunization.this);
			    builder.setCancelable(true);
			    builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
			    builder.setInverseBackgroundForced(true);
			    builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() { 
			    @Override
				public void onClick(DialogInterface dialog, int whichButton) {
			        dialog.dismiss();          

			    dialog.dismiss();
			    }
			    });

			    AlertDialog alert = builder.create();
			    alert.show();					}
				else
				{
				try{
				
					// The query matches by immunization name across all users. The loop below
					// keeps only rows whose column 1 equals the logged-in id and takes the date
					// text from column 3.
					Cursor c = db.getValues("select * from immunization where immunization= ?",
							new String[]{immunization.getSelectedItem().toString()});
					boolean exists = false;
					if(c.getCount() > 0)
					{
						List<String> dateArray = new ArrayList<String>();
						while (c.moveToNext())
						{
							if (c.getInt(1) == MainActivity.loggedIn)
								dateArray.add(c.getString(3));
						}
						for(int i=0;i<dateArray.size();i++)
						{
							String date_saved = dateArray.get(i);
							
							// The Date.toString form is parsed by position. For "Tue Mar 05
							// 14:30:00 UTC 2024", characters 8 to 10 give day 5, characters 4 to 7
							// give "Mar", and the last four give year 2024.
							int day = Integer.parseInt(date_saved.substring(8, 10));
							String year_text = date_saved.substring(Math.max(0, date_saved.length() - 4));
							int year = Integer.parseInt(year_text);
							String month = date_saved.substring(4, 7);
							// "Mar" maps to "02", which parses to 2 and so matches the zero-based
							// month the picker returns.
							int month_code = Integer.parseInt(getMonthInt(month));
							int picked_day = date.getDayOfMonth();
							int picked_month = date.getMonth();
							int picked_year =  date.getYear();
							SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
							// The deprecated Date constructor takes years since 1900, so 2024 is
							// passed as 124. Both sides go through the same dd-MM-yyyy format,
							// e.g. "05-03-2024", so the time of day never affects the match.
							String picked_date = sdf1.format(new Date(picked_year - 1900, picked_month, picked_day));
							
							
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
							String saved_date = sdf.format(new Date(year - 1900, month_code, day));
							// The loop does not break on a match, so a toast is shown for each
							// stored row that matches.
							if(saved_date.equalsIgnoreCase(picked_date))
							{
								// On a match only a toast is shown. The screen stays open and
								// nothing is inserted.
								exists = true;
								Toast.makeText(AddImunization.this, "Immunization for the same day already Exists", Toast.LENGTH_LONG).show();
								
							}
					}
					}
					if(!exists)
					{
						// When the user has no such immunization on the picked day, the entry is
						// saved and the screen closes at once.
						db.insertValuesImmunization(MainActivity.loggedIn,immunization.getSelectedItem().toString(),
								getDateFromDatePicker(date).toString());
						Toast.makeText(AddImunization.this,getResources().getString(R.string.saved),Toast.LENGTH_SHORT).show();
						Intent returnIntent = new Intent();
					    returnIntent.putExtra("result","immunization");
					    setResult(Activity.RESULT_OK,returnIntent);        
					    finish();
					}
				}catch(Exception e){}
			}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
				public void onClick(View arg0) {
					// Cancel returns the same RESULT_OK and result value as a successful save.
					Intent returnIntent = new Intent();
				    returnIntent.putExtra("result","immunization");
				    setResult(Activity.RESULT_OK,returnIntent);        
				    finish();				
			}
		});
	}
	
	/**
	 * Only the calendar date is changed, so the stored text also carries the clock time at the
	 * moment of saving.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker)
	{
	    int day = datePicker.getDayOfMonth();
	    int month = datePicker.getMonth();
	    int year =  datePicker.getYear();
	    
	    Calendar calendar = Calendar.getInstance();
	    calendar.set(year, month, day);
	    
	    return calendar.getTime();
	}
	
	/**
	 * Maps an English three-letter month abbreviation, in any case, to a zero-based two-digit
	 * month code as text; for example "aug" gives "07". Any other input gives "-1".
	 */
	private String getMonthInt(String month)
	{
		if(month.equalsIgnoreCase("JAN"))
		{
			return "00";
		}
		else if(month.equalsIgnoreCase("FEB"))
		{
			return "01";
		}
		else if(month.equalsIgnoreCase("MAR"))
		{
			return "02";
		}
		else if(month.equalsIgnoreCase("APR"))
		{
			return "03";
		}
		else if(month.equalsIgnoreCase("MAY"))
		{
			return "04";
		}
		else if(month.equalsIgnoreCase("JUN"))
		{
			return "05";
		}
		else if(month.equalsIgnoreCase("JUL"))
		{
			return "06";
		}
		else if(month.equalsIgnoreCase("AUG"))
		{
			return "07";
		}
		else if(month.equalsIgnoreCase("SEP"))
		{
			return "08";
		}
		else if(month.equalsIgnoreCase("OCT"))
		{
			return "09";
		}
		else if(month.equalsIgnoreCase("NOV"))
		{
			return "10";
		}
		else if(month.equalsIgnoreCase("DEC"))
		{
			return "11";
		}
		else
		{
			return "-1";
		}
	}
}

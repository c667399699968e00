/*
 * Collects one dinner entry (date, time and food text) on the shared diet-log layout and writes it
 * for the logged-in user. onCreate looks up the widgets, shows Save and Cancel, hides Edit, then
 * wires both buttons. Save rejects empty food text with an alert; otherwise it inserts through
 * PHRDb and moves on to Dinnerlist. The owner id is read from the static MainActivity.loggedIn, so
 * that must be set before this screen opens. getDateFromDatePicker turns the picker into a Date,
 * and the Date's toString text is what gets stored.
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

public class AddDinner extends Activity
{
	DatePicker date;
	TimePicker time;
	/**
	 * This is the only field checked before saving, since the date and time pickers always hold a
	 * value.
	 */
	EditText foodtaken;
	Cursor cur;
	PHRDb db;
	Button edit,save,cancel,delete;
	TextView textview;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diet_log);
		textview=(TextView) findViewById(R.id.txtTitle);
		textview.setText("Add Dinner");
		edit=(Button)findViewById(R.id.edit);
		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);
		delete=(Button)findViewById(R.id.delete);
		
		foodtaken=(EditText)findViewById(R.id.foodtaken);
		date=(DatePicker)findViewById(R.id.datePicker1);
		time=(TimePicker)findViewById(R.id.timePicker1);
		save.setVisibility(View.VISIBLE);
		edit.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Each Save tap creates and opens its own PHRDb connection, and it does so before
				// the food text is validated.
				db=new PHRDb(getApplicationContext());
				db.openConnection();
				// Only an exactly empty string fails here, so text made of spaces passes and is
				// saved.
				if(foodtaken.getText().toString().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(AddDinner.this);
			    builder.setCancelable(true);
			    builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
			    builder.setInverseBackgroundForced(true);
			    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton)
			    {
			        dialog.dismiss();
			    }
			    });

			    AlertDialog alert = builder.create();
			    alert.show();
				}
				else
				{
					try
					{
						cur=db.getValues("Select * from dietlog where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						// The date is stored twice as Date.toString text, e.g. "Tue Mar 05
						// 14:30:00 UTC 2024". The time is unpadded hour-minute, so 14:05 becomes
						// "14-5". The values 103 and "dinner" tag the row, and the list screen
						// filters on that tag.
						db.insertIntoDietLog(MainActivity.loggedIn, getDateFromDatePicker(date).toString(), time.getCurrentHour().toString()+ "-" + time.getCurrentMinute(), foodtaken.getText().toString(),103, "dinner",getDateFromDatePicker(date).toString());
						Toast.makeText(AddDinner.this,getResources().getString(R.string.saved),Toast.LENGTH_SHORT).show();
					}
					catch(Exception e)
					{
						// Returning here keeps the form open with its values so the user can
						// retry.
						Toast.makeText(AddDinner.this, "Not Saved", Toast.LENGTH_SHORT).show();
						return;
					}
					// Save, once the entry is stored, and Cancel start Dinnerlist with mode 103 and
					// then finish this screen. They do not simply hand back a result.
					Intent returnIntent=new Intent(AddDinner.this,Dinnerlist.class);
					returnIntent.putExtra("mode",103);
					setResult(RESULT_OK,returnIntent);
					startActivity(returnIntent);
					finish();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent returnIntent=new Intent(AddDinner.this,Dinnerlist.class);
				returnIntent.putExtra("mode",103);
				setResult(RESULT_OK,returnIntent);
				startActivity(returnIntent);
				finish();
			}
		});
	}
		/**
		 * Only year, month and day are replaced on Calendar.getInstance, so the current clock time
		 * and zone stay in the result. The month is zero-based, as the picker gives it.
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
}

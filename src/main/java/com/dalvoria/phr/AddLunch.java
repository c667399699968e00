/*
 * Collects one lunch entry (date, time and food text) on the shared diet-log layout and stores it
 * for the logged-in user. Once the food text is non-empty, the entry goes to
 * PHRDb.insertIntoDietLog tagged 102 and "lunch", and the screen moves on to AddLunchList. The
 * code matches the dinner screen except for the title, the tag and the list screen it opens next.
 * The owner id is read from MainActivity.loggedIn on each Save.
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

public class AddLunch extends Activity
{
	DatePicker date;
	TimePicker time;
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
		// The title is the only thing on the shared layout that marks it as the lunch form.
		textview.setText("Add Lunch");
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
				// Each Save tap opens its own PHRDb connection, and it does so before the food
				// text is checked.
				db=new PHRDb(getApplicationContext());
				db.openConnection();
				// Only an exactly empty string fails here; whitespace passes and is saved.
				if(foodtaken.getText().toString().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(AddLunch.this);
			    builder.setCancelable(true);
			    builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
			    builder.setInverseBackgroundForced(true);
			    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
			    @Override
				public void onClick(DialogInterface dialog, int whichButton) {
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
						// Date text such as "Tue Mar 05 14:30:00 UTC 2024" is passed twice. The
						// time is unpadded hour-minute, so 9:07 gives "9-7". The values 102 and
						// "lunch" tag the row as lunch.
						db.insertIntoDietLog(MainActivity.loggedIn, getDateFromDatePicker(date).toString(), time.getCurrentHour().toString()+ "-" + time.getCurrentMinute(), foodtaken.getText().toString(),102, "lunch",getDateFromDatePicker(date).toString());
						Toast.makeText(AddLunch.this,getResources().getString(R.string.saved),Toast.LENGTH_SHORT).show();
					}
					catch(Exception e)
					{
						// Returning here keeps the form open with its values so the user can try
						// again.
						Toast.makeText(AddLunch.this, "Not Saved", Toast.LENGTH_SHORT).show();
						return;
					}
					// Save, once the entry is stored, and Cancel open AddLunchList with mode 102, the
					// code stored on the row, and then finish this screen.
					Intent returnIntent=new Intent(AddLunch.this,AddLunchList.class);
					returnIntent.putExtra("mode",102);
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
				// Cancel writes nothing but still starts a fresh AddLunchList with mode 102 before
				// finishing.
				Intent returnIntent=new Intent(AddLunch.this,AddLunchList.class);
				returnIntent.putExtra("mode",102);
				setResult(RESULT_OK,returnIntent);
				startActivity(returnIntent);
				finish();
			}
		});
	}
		/**
		 * Calendar.getInstance's current time and zone are kept, and only year, month and day are
		 * set. The month is zero-based, as the picker gives it.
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

/*
 * Shows one of the logged-in user's diet log rows from the dietlog table and lets the user view,
 * edit, save or delete it. onCreate takes the list index from the launching intent, loads the
 * matching row into the food text, date picker and time picker, and wires the four buttons. The
 * screen opens read-only with Edit and Cancel showing; Edit reveals Save and Delete. Save, Cancel
 * and a confirmed Delete each open AddSnacksList with mode 104 and finish. Every query, update and
 * delete selects the row by MainActivity.loggedIn and the p_id of AddSnacksList.listDiet at
 * position.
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

public class EditSnacks extends Activity{
	

	EditText foodtaken; 

	Button edit;
	Button save;
	Button delete;
	Button cancel;
	DatePicker date;
	TimePicker time;
	TextView textview;
	
	/**
	 * Opened in onCreate; the save and delete handlers each assign a new connection here before
	 * using it.
	 */
	PHRDb db ;
	Cursor cur;
	int pos;
	/**
	 * Index into AddSnacksList.listDiet; that entry's getPid() is the p_id used to load, update
	 * and delete the row.
	 */
	int position;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diet_log);
		this.textview = (TextView)findViewById(R.id.txtTitle);
		textview.setText("Edit Breakfast");
		edit=(Button)findViewById(R.id.edit);
		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);
		delete=(Button)findViewById(R.id.delete);
		
		Intent iin= getIntent();
		Bundle b = iin.getExtras();
		 
		foodtaken=(EditText)findViewById(R.id.foodtaken);
		date=(DatePicker)findViewById(R.id.datePicker1);
		time=(TimePicker) findViewById(R.id.timePicker1);
		// The screen starts in view mode, and the edit handler swaps these visibilities.
		save.setVisibility(View.GONE);
		edit.setVisibility(View.VISIBLE);     
		delete.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);		
		db = new PHRDb(getApplicationContext());
		db.openConnection();		
		
		if(b!=null)
		{
			
			 // When extras exist, both keys must be present, because unboxing a missing value
			 // throws.
			 pos =(Integer) b.get("pos");
			 position=(Integer) b.get("position");
		}
		// position indexes AddSnacksList.listDiet. If no extras arrive it stays 0, so the first entry
		// is loaded.
		final Cursor cursor = db.getValues("select * from dietlog where uid =? and  p_id= ?", new String[]{String.valueOf(MainActivity.loggedIn),String.valueOf(AddSnacksList.listDiet.get(position).getPid())});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Any parse failure in a row is swallowed, so the widgets that row had not yet set
				// keep their defaults; if several rows match, the last one wins.
				try {
					// stored date is in Date.toString() form: "EEE MMM dd HH:mm:ss zzz yyyy"
					String date_saved=cursor.getString(2);
					// The day comes from characters 8–9, the year from the last four characters,
					// and the month from characters 4–6. For example, "Mar" maps to 2, which is
					// the zero-based month DatePicker.updateDate expects.
					int day=Integer.parseInt(date_saved.substring(8, 10));
					String year_text=date_saved.substring(Math.max(0, date_saved.length() - 4));
					int year=Integer.parseInt(year_text);
					String month=date_saved.substring(4, 7);
					int month_code=getMonthInt(month);
					date.updateDate(year, month_code, day);
					String foodTaken=cursor.getString(4);
					foodtaken.setText(foodTaken);
					// The time is stored as "H-M", e.g. "7-5" for 07:05.
					String[] time_saved = cursor.getString(3).split("-");
					// "7-5" splits into ["7","5"]. A value with no dash leaves one element, and
					// indexing [1] throws into the catch below.
					time.setCurrentHour(Integer.valueOf(time_saved[0]));
					time.setCurrentMinute(Integer.valueOf(time_saved[1]));
					
				}			
				catch (Exception e) {
					
				}
			}
			cursor.close();
		}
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
				
				db = new PHRDb(getApplicationContext());
				db.openConnection();
				// Only an exactly empty text blocks the save; text of spaces passes.
				if(foodtaken.getText().toString().equals(""))
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(EditSnacks.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
                    builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.dismiss();
						}
					});   
					AlertDialog alert = builder.create();
					alert.show(); 					
				}
				else
				{
					try {
						cur=db.getValues("Select * from dietlog ");
						String where = "uid= ? and p_id= ?"; 
						String whereArgs[]={String.valueOf(MainActivity.loggedIn),String.valueOf(AddSnacksList.listDiet.get(position).getPid())};			
						// Stores the picker date twice as Date.toString(), the form onCreate
						// parses back. The time is stored unpadded as hour-minute, so 07:05
						// becomes "7-5". It also stores mode 104 and category "snacks", updating
						// the same uid/p_id row that was loaded.
						db.updateDietLog(where,getDateFromDatePicker(date).toString(),time.getCurrentHour().toString()+"-"+time.getCurrentMinute().toString(),foodtaken.getText().toString(),104,"snacks",getDateFromDatePicker(date).toString(),whereArgs);
						Toast.makeText(EditSnacks.this,getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show(); 
					} catch (Exception e) {
					e.printStackTrace();
					db.closeConnection();
					}
					// This runs whether or not the update threw, so the user always returns to the
					// list after pressing Save with text present.
					Intent returnIntent = new Intent(EditSnacks.this,AddSnacksList.class);
					setResult(RESULT_OK, returnIntent);
					returnIntent.putExtra("mode", 104);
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
			// Leaves without writing anything and reopens the list in mode 104.
			Intent returnIntent = new Intent(EditSnacks.this,AddSnacksList.class);
			returnIntent.putExtra("result", "breakfast");
			setResult(RESULT_OK, returnIntent);
			returnIntent.putExtra("mode", 104);
            startActivity(returnIntent);
			finish();
			
		}
	});
	
	delete.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(EditSnacks.this);
			builder.setCancelable(true);
			builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
            builder.setInverseBackgroundForced(true);
			// On Yes, deletes the row by the same uid and p_id pair and returns to the list. If an
			// exception occurs, the screen stays open.
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					db = new PHRDb(getApplicationContext());
				   	db.openConnection();
				   	try {
				   		cur = db.getValues("Select * from dietlog where uid=? and p_id= ?");
						String where = "uid= ? and p_id= ?"; 
						String whereArgs[]={String.valueOf(MainActivity.loggedIn),String.valueOf(AddSnacksList.listDiet.get(position).getPid())};			
						db.deleteOneRecord(AddSnacksList.listDiet.get(position).getPid(),"dietlog",whereArgs,where);
						Intent returnIntent = new Intent(EditSnacks.this,AddSnacksList.class);
						returnIntent.putExtra("mode", 104);
						startActivity(returnIntent);
						finish();
					} catch (Exception e) {
						db.closeConnection();
						e.printStackTrace();
					}
				} 
			});        
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
                   dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	});
	}
	public void onResume() {
	  super.onResume();
	  
	}

	/**
	 * Calendar.getInstance() starts at the current moment, and set(year, month, day) changes only
	 * the date fields. The returned Date therefore carries the current time of day, which
	 * toString() includes.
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
	 * Maps a three-letter English month abbreviation, in any case, to Calendar's zero-based month.
	 * For example, "aug" gives 7, and any other text gives -1.
	 */
	private int getMonthInt(String month) {
		return month.equalsIgnoreCase("JAN")?0:
			   month.equalsIgnoreCase("FEB")?1:
			   month.equalsIgnoreCase("MAR")?2:
			   month.equalsIgnoreCase("APR")?3:
			   month.equalsIgnoreCase("MAY")?4:
			   month.equalsIgnoreCase("JUN")?5:
			   month.equalsIgnoreCase("JUL")?6:
			   month.equalsIgnoreCase("AUG")?7:
			   month.equalsIgnoreCase("SEP")?8:
			   month.equalsIgnoreCase("OCT")?9:
			   month.equalsIgnoreCase("NOV")?10:
			   month.equalsIgnoreCase("DEC")?11:-1;
	}
}

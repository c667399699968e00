/*
 * Shows one dinner entry of the diet log and lets the user edit or delete it. onCreate reads the
 * "pos" and "position" extras. It then loads the dietlog rows for the logged-in user whose p_id
 * matches Dinnerlist.listDiet at position, and fills the date picker, time picker and food text
 * from them. Edit enables the inputs and shows save and delete. Save requires food text and
 * updates the row with 103 and "dinner", while delete asks for confirmation and removes it. Save,
 * cancel and a confirmed delete each start Dinnerlist with extra "mode"=103 and finish.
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

public class EditDinnerList extends Activity {
	
	
	EditText foodtaken; 
	TimePicker time;
	DatePicker date; 
	TextView textview,heading;
	Button edit,save,cancel,delete;
	PHRDb db;
	Cursor cur;
	/**
	 * position indexes Dinnerlist.listDiet and picks the p_id used by the load, update and delete
	 * queries.
	 */
	int pos,position;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diet_log);
	
		textview = (TextView) findViewById(R.id.txtTitle);
		
		// The shared add_diet_log layout is reused, with its title changed for editing a dinner.
		textview.setText("Edit Dinner");
		  edit = (Button) findViewById(R.id.edit);
		  save = (Button) findViewById(R.id.save);
		  cancel = (Button) findViewById(R.id.cancel);
	     delete = (Button) findViewById(R.id.delete);
	      
	     Intent iin= getIntent();
	     Bundle b = iin.getExtras();
	     
		
		foodtaken = (EditText) findViewById(R.id.foodtaken);
		date= (DatePicker) findViewById(R.id.datePicker1);
		time= (TimePicker) findViewById(R.id.timePicker1);
		
		
		// Initial buttons: edit and cancel are shown, while save and delete stay hidden until edit
		// is pressed.
		save.setVisibility(View.GONE);
		edit.setVisibility(View.VISIBLE);
		delete.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		
		
		// This connection serves the initial load; save and delete each open their own.
		db =new PHRDb(getApplicationContext());
		db.openConnection();
		if (b != null) {
			pos = (Integer) b.get("pos");
			position=(Integer) b.get("position");
		  }
		
		  
		   // Placeholders are bound in order to the logged-in uid and the selected entry's p_id.
		   Cursor cursor=db.getValues("select * from dietlog where uid =? and  p_id= ?",new String[] {
			                String.valueOf(MainActivity.loggedIn), String.valueOf(Dinnerlist.listDiet.get(position).getPid()) });
		   
			
			  
			  
			  if (cursor != null ) {
				    // Each matching row overwrites the fields, so if several rows match, the last
				    // one's values stay on screen. Columns used: 2 date, 3 time, 4 food.
				    while(cursor.moveToNext()){
				    	
				    	// A parse failure in a row is caught and ignored, leaving whichever fields
				    	// were already set before it.
				    	try{
				    		
				    		 
				    		 // Saved value is a Date.toString() string: "EEE MMM dd HH:mm:ss zzz yyyy"
				    		 String date_saved = cursor.getString(2);
							 
							 // Same fixed-position parsing as the medication screen: day from
							 // characters 8-9, month abbreviation from 4-6, year from the last
							 // four characters.
							 int day =  Integer.parseInt(date_saved.substring(8,10));
					    	 String year_text = date_saved.substring(Math.max(0, date_saved.length() - 4));
							 int year =  Integer.parseInt(year_text);
							 String month =  date_saved.substring(4,7);
							 int month_code = getMonthInt(month);
							 date.updateDate(year, month_code, day);
							 String foodTaken = cursor.getString(4);
							 foodtaken.setText(foodTaken);
						 // The time is stored as "H-M", e.g. "7-5" for 07:05.
						 String[] time_saved = cursor.getString(3).split("-");
						 // For "7-5", split gives ["7","5"], so the picker shows hour 7 and minute
						 // 5.
						 time.setCurrentHour(Integer.valueOf(time_saved[0]));
						 time.setCurrentMinute(Integer.valueOf(time_saved[1]));
							
				    		}
					    	catch(Exception e)
					    	{
					    		
					    	}
				    
				    }
			  }
		
		
		edit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Enables the inputs, hides edit, and shows save, cancel and delete.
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
		
			save.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					
					
					db=new PHRDb(getApplicationContext());
			        db.openConnection();
				
			        // Food text is the only required field. When it is empty, a dialog appears and
			        // nothing is written.
			        if(foodtaken.getText().toString().equals(""))
			         {
			        
			        	AlertDialog.Builder builder=new AlertDialog.Builder(EditDinnerList.this);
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
						
						
			        }
				    else{
				    	 
						    try
						    {
			    				 cur=db.getValues("Select * from dietlog ");	      
								 
			    				 String where = "uid= ? and p_id= ?"; 
			    				 String[] whereArgs = { String.valueOf(MainActivity.loggedIn), String.valueOf(Dinnerlist.listDiet.get(position).getPid()) }; 
			        	 
						        			   // The arguments are the date, the time as
						        			   // hour-minute without zero padding (07:05 becomes
						        			   // "7-5", matching the split in onCreate), the food
						        			   // text, 103, "dinner", and the date string once
						        			   // more.
						        			   db.updateDietLog(where,getDateFromDatePicker(date).toString() , time.getCurrentHour().toString()+"-"+time.getCurrentMinute().toString(),foodtaken.getText().toString(),103,"dinner",getDateFromDatePicker(date).toString(),whereArgs);
						        			   
						        			   Toast.makeText(EditDinnerList.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
			        	 
						    } 
						    catch (Exception e) 
						    {
						    	e.printStackTrace();
						    	db.closeConnection();
						    }
					        // Dinnerlist is started anew with mode 103 rather than only returning
					        // a result. This also runs when the update threw.
					        Intent returnIntent = new Intent(EditDinnerList.this,Dinnerlist.class);
		                setResult(RESULT_OK, returnIntent);
		                returnIntent.putExtra("mode",103);
		                startActivity(returnIntent);
			        
			        finish();
				     delete.setVisibility(View.GONE);
				    db.closeConnection();
				    }
				    
				}
			});
			
			 cancel.setOnClickListener(new View.OnClickListener()
			 {

				@Override
				public void onClick(View v) {
					// Cancel restarts Dinnerlist with mode 103 and discards any unsaved edits.
					Intent returnIntent = new Intent(EditDinnerList.this,Dinnerlist.class);
					returnIntent.putExtra("result","dinner");
					setResult(RESULT_OK, returnIntent);
					 returnIntent.putExtra("mode",103);
					startActivity(returnIntent);
					finish();
					
					
				}
			 });
			
			delete.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{

					AlertDialog.Builder builder=new AlertDialog.Builder(EditDinnerList.this);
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
								cur=db.getValues("Select * from dietlog where uid=? and p_id= ?");
								String where="uid= ? and p_id= ?";		
								String whereArgs[]={String.valueOf(MainActivity.loggedIn),String.valueOf(Dinnerlist.listDiet.get(position).getPid())};	
								// Deletes the row keyed by p_id and the logged-in uid, then
								// restarts Dinnerlist. If an exception is thrown, this screen
								// stays open.
								db.deleteOneRecord(Dinnerlist.listDiet.get(position).getPid(), "dietlog", whereArgs, where);
								Intent returnIntent = new Intent(EditDinnerList.this,Dinnerlist.class);
								returnIntent.putExtra("mode",103);
								
								startActivity(returnIntent);
								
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
	 * onResume does nothing beyond the superclass call.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	/**
	 * Builds a Date from the picker's year, month and day; the time of day comes from the current
	 * clock, since only the date fields are set.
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

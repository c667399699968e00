/*
 * Loads one breakfast entry into a date picker, a time picker and a food text field, then lets the
 * user edit and update it or delete it. onCreate reads the "pos" and "position" extras, queries
 * the row and wires the Edit, Save, Cancel and Delete buttons. Save, Cancel and a successful
 * Delete each start ShowListOfDiets with mode 101 and then finish this screen. The date column is
 * parsed back from the Date.toString() text that Save writes, and the time from an hour-minute
 * pair.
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

/**
 * Screen for viewing, editing and deleting one breakfast row in dietlog. The row is keyed by the
 * logged-in uid and by the p_id of ShowListOfDiets.list at index position.
 */
public class EditBreakfast extends Activity {

	EditText foodtaken;
	PHRDb db;
	
	Cursor cur;
	TextView heading;
	DatePicker date;
	TimePicker time;
	/**
	 * position indexes ShowListOfDiets.list, and the p_id of that entry keys every query, update
	 * and delete.
	 */
	int pos, position;
	Button save, cancel, edit, delete;
	TextView textview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diet_log);
		
		
		 textview=(TextView)findViewById(R.id.txtTitle);
		 textview.setText("Edit Breakfast");
		
		 edit=(Button)findViewById(R.id.edit);
		 save=(Button)findViewById(R.id.save);
		 cancel=(Button)findViewById(R.id.cancel);
		 delete=(Button)findViewById(R.id.delete);
		 Intent iin= getIntent();
	        Bundle b = iin.getExtras();
		 foodtaken = (EditText) findViewById(R.id.foodtaken);
		 date=(DatePicker)findViewById(R.id.datePicker1);
		 time=(TimePicker)findViewById(R.id.timePicker1);
		 
		 // Starts with only Edit and Cancel visible. Delete and Save appear once Edit is pressed.
		 save.setVisibility(View.GONE);
		 edit.setVisibility(View.VISIBLE);
		 delete.setVisibility(View.GONE);
		 cancel.setVisibility(View.VISIBLE);
		 
		 db = new PHRDb(getApplicationContext());
		 db.openConnection();
		 if(b!=null){
			 // When a bundle is present, both "pos" and "position" must be set as Integer, because
			 // unboxing a missing value throws. The row is chosen by position, which holds the "position" extra.
			 pos =(Integer) b.get("pos");
			 position =(Integer) b.get("position");

	        

	        }
		 
		 
		 // With no extras, position stays 0 and the first list entry is used.
		 Cursor cursor = db.getValues("select * from dietlog where uid =? and  p_id= ?", new String[] { String.valueOf(MainActivity.loggedIn),String.valueOf(ShowListOfDiets.list.get(position).getPid())});
		 
		 

		 if(cursor!=null){
		    while(cursor.moveToNext()){

		      // A failure in any step is swallowed. The date is set before the food and the time,
		      // so a bad date text leaves the food and time fields empty.
		      try{
		    	
		        
		        // parse the saved date
		        String date_saved=cursor.getString(2);

		        // Uses the same positional parse as the save format: characters 8 and 9 are the
		        // day, 4 to 6 the month abbreviation, and the last four the year.
		        int day=Integer.parseInt(date_saved.substring(8, 10));

		    	String year_text=date_saved.substring(Math.max(0, date_saved.length() - 4));
		    	int year=Integer.parseInt(year_text);

		        String month=date_saved.substring(4, 7);
		        int month_code=getMonthInt(month);

		    	date.updateDate(year, month_code, day);
		    	
		    	//food to take
		    	 String foodTaken=cursor.getString(4);
 		        foodtaken.setText(foodTaken);
		        // The time is stored as "H-M", e.g. "7-5" for 07:05.
		        String[] time_saved = cursor.getString(3).split("-");
		        // Each part is parsed with Integer.valueOf. Text without a '-' splits into one
		        // part, so reading index 1 throws and the minute keeps its current value.
		        time.setCurrentHour(Integer.valueOf(time_saved[0]));
		        time.setCurrentMinute(Integer.valueOf(time_saved[1]));
 		       
		    	
		    	
		    	      
		      }catch(Exception e){
		        
		      }
		    }       
		    // The cursor is closed once all of its rows have been read.
		    cursor.close();
		    }
		
		 // Enables the food, date and time inputs and reveals Save, Cancel and Delete.
		 edit.setOnClickListener(
		            new View.OnClickListener() {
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
		 
		 save.setOnClickListener(
				 new View.OnClickListener() {
					 public void onClick(View v) {
						 db=new PHRDb(getApplicationContext());
						 db.openConnection();
						
						// Only the food text is mandatory. If it is empty, the dialog is shown,
						// nothing is written and the screen stays open.
						if(foodtaken.getText().toString().equals("") ){
							AlertDialog.Builder builder = new AlertDialog.Builder(EditBreakfast.this);
						    	builder.setCancelable(true);
						    	builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
						    	builder.setInverseBackgroundForced(true);
						    	
						    	builder.setPositiveButton("OK",
						    	  new DialogInterface.OnClickListener() {
						    	   @Override
						    	   public void onClick(DialogInterface dialog,int which) {
						    	    dialog.dismiss();
						    	    dialog.dismiss();

						    	   }
						    	  });

						    	AlertDialog alert = builder.create();
						    	alert.show();
							}
							else{
							 try{
								 
								
								
								cur=db.getValues("Select * from dietlog ");
								
								String where="uid= ? and p_id= ?";
								String[] whereArgs={String.valueOf(MainActivity.loggedIn),String.valueOf(ShowListOfDiets.list.get(position).getPid())};
								
					           
								// Time is stored as hour-minute without zero padding, with the
								// hour from 0 to 23. For example, 14:05 becomes "14-5". 101 and
								// "breakfast" identify the meal. The same 101 is passed as "mode"
								// to ShowListOfDiets.
								db.updateDietLog(where,getDateFromDatePicker(date).toString() ,time.getCurrentHour().toString() + "-"+ time.getCurrentMinute().toString(),foodtaken.getText().toString(), 101, "breakfast",getDateFromDatePicker(date).toString(),whereArgs);
								
					        	Toast.makeText(EditBreakfast.this, getResources().getString(R.string.updated),Toast.LENGTH_SHORT).show();
					        } catch(Exception e){
					        	e.printStackTrace();
					        	db.closeConnection();
					        }
						 
						 
						 // ShowListOfDiets is started again with mode 101 and this screen finishes.
						 // This also runs when the update threw.
						 Intent returnIntent = new Intent(EditBreakfast.this,ShowListOfDiets.class); 
				         setResult(RESULT_OK,returnIntent);
				         // The mode extra is added after setResult, but it goes on the same Intent
				         // object, so startActivity still carries it.
				         returnIntent.putExtra("mode",101);
				         
						startActivity(returnIntent);
				         finish();
								delete.setVisibility(View.GONE);
							
							db.closeConnection();
				         
						
						
					}
				}});
		 cancel.setOnClickListener(
		            new View.OnClickListener() {
		                public void onClick(View v) {
		                	
		                	// Leaves without writing and reopens ShowListOfDiets in mode 101. The
		                	// "result" extra is carried on the started intent as well.
		                	Intent returnIntent = new Intent(EditBreakfast.this,ShowListOfDiets.class); 
					         returnIntent.putExtra("result","breakfast");
					         setResult(RESULT_OK,returnIntent);     
					         returnIntent.putExtra("mode",101);
								startActivity(returnIntent);
					         finish();
		                  
		                }
		            });
		 
		
		 // Shows a confirmation dialog. Yes deletes the row and returns to the list, and No only
		 // dismisses the dialog.
		 delete.setOnClickListener(
		            new View.OnClickListener() {
		                public void onClick(View v) {
		                	
		                	AlertDialog.Builder builder = new AlertDialog.Builder(EditBreakfast.this);
	               		   builder.setCancelable(true);
	               		   builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>") );
	               		   builder.setInverseBackgroundForced(true);
	               		   builder.setPositiveButton("Yes",
	               		     new DialogInterface.OnClickListener() {
	               		      @Override
	               		      public void onClick(DialogInterface dialog,int which) {
	               		    	  dialog.dismiss();
	               		    	db=new PHRDb(getApplicationContext());
	   	       					db.openConnection();
	               		    	try{
            						cur=db.getValues("Select * from dietlog where uid=? and p_id= ?");
            						
            						String where="uid= ? and p_id= ?";
            						String[] whereArgs={String.valueOf(MainActivity.loggedIn),String.valueOf(ShowListOfDiets.list.get(position).getPid())};
            						
            						// On success the list is reopened in mode 101 and this screen
            						// finishes. If an exception is thrown, the connection is
            						// closed and this screen stays open.
            						db.deleteOneRecord(ShowListOfDiets.list.get(position).getPid(), "dietlog", whereArgs, where);
            						 Intent returnIntent = new Intent(EditBreakfast.this,ShowListOfDiets.class); 
            						 returnIntent.putExtra("mode",101);
     								 startActivity(returnIntent);
								     finish();
	               		    	} catch(Exception e){
	               		    		db.closeConnection();
	               		    		e.printStackTrace();
	               		    		
	               		    	}
	               		    	

	               		      }
	               		     });
	               		   builder.setNegativeButton("No",
	               		     new DialogInterface.OnClickListener() {
	               		      @Override
	               		      public void onClick(DialogInterface dialog,
	               		        int which) {
	               		       dialog.dismiss();
	               		      }
	               		     });
	               		   AlertDialog alert = builder.create();
	               		   alert.show();
		                  
		                }
		            });
	
 }
	 @Override
	 public void onResume()
	 {
		 
		 super.onResume();
	 }
		
	
	
	  /**
	   * Builds a Date from the picker's year, 0-based month and day on a Calendar from
	   * getInstance(), so the hours and minutes are those of the current moment.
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
	   * Returns 0 for "JAN" through 11 for "DEC", ignoring case, and -1 for any other text. Save's
	   * Date.toString() output supplies abbreviations such as "Oct", which maps to 9.
	   */
	  private int getMonthInt(String month) {
		  return month.equalsIgnoreCase("JAN") ? 0 :
	         month.equalsIgnoreCase("FEB") ? 1 :
	         month.equalsIgnoreCase("MAR") ? 2 :
	         month.equalsIgnoreCase("APR") ? 3 :
	         month.equalsIgnoreCase("MAY") ? 4 :
	         month.equalsIgnoreCase("JUN") ? 5 :
	         month.equalsIgnoreCase("JUL") ? 6 :
	         month.equalsIgnoreCase("AUG") ? 7 :
	         month.equalsIgnoreCase("SEP") ? 8 :
	         month.equalsIgnoreCase("OCT") ? 9 :
	         month.equalsIgnoreCase("NOV") ?10 :
	         month.equalsIgnoreCase("DEC") ?11 :-1;
	    }
	
}

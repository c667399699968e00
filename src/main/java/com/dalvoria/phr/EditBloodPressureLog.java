/*
 * Shows one stored blood pressure reading read-only, lets the user unlock it for editing, then
 * updates or deletes the row. The row is picked by the logged-in uid from MainActivity.loggedIn
 * and by the p_id of the bpDetails entry at index pos, which comes from the launching intent.
 * Every query, update and delete uses those same two keys. onCreate loads the row into the inputs
 * and wires the buttons. Save, Cancel and a successful Delete end by returning RESULT_OK with
 * result "bloodpressure" and finishing. Dates are written as Date.toString() text and parsed back
 * by character position.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditBloodPressureLog extends Activity {
	
	/**
	 * Opened in onCreate, and replaced by a newly opened connection at the start of each save and
	 * each confirmed delete.
	 */
	PHRDb db;
	/**
	 * typeOfWeight holds the unit for the weight value and is filled from column 8 of the stored
	 * row.
	 */
	Spinner arm,position,typeOfWeight;
	EditText systolic,diastolic,pulse,weight;
	DatePicker date;
	Button save,cancel,edit,delete;
	Cursor cur;
	TextView heading;
	/**
	 * Index into bpDetails taken from the "pos" extra. It stays 0 when the intent has no extras,
	 * so the first entry is used.
	 */
	int pos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bp_log);
		
		
		 arm=(Spinner)findViewById(R.id.arm);
		 position=(Spinner)findViewById(R.id.position);
		 systolic=(EditText)findViewById(R.id.systolic);
		 diastolic=(EditText)findViewById(R.id.diastolic);
		 pulse=(EditText)findViewById(R.id.pulse);
		 weight=(EditText)findViewById(R.id.weight);
		 date=(DatePicker)findViewById(R.id.date);
		 
		 save=(Button)findViewById(R.id.save);
		 cancel=(Button)findViewById(R.id.cancel);
		 
		 typeOfWeight=(Spinner)findViewById(R.id.weight_measure);
		 
		 edit=(Button)findViewById(R.id.edit);
		 delete=(Button)findViewById(R.id.delete);
		 
		 // Edit is shown. Every input starts disabled, so the screen is read-only until Edit
		 // is pressed.
		 edit.setVisibility(View.VISIBLE);
		 arm.setEnabled(false);
		 position.setEnabled(false);
		 systolic.setEnabled(false);
		 diastolic.setEnabled(false);
		 pulse.setEnabled(false);
		 weight.setEnabled(false);
		 date.setEnabled(false);
		
		 db=new PHRDb(getApplicationContext());
		 db.openConnection();
		 
		 
		 Intent iin= getIntent();
	        Bundle b = iin.getExtras();
	        if(b!=null)
	        {
	        	// The extra must be present as an Integer, because a missing key unboxes null and
	        	// throws.
	        	pos =(Integer) b.get("pos");

	        

	        }
		 
        //Arm Position Weight
		 Cursor cursor=db.getValues("select * from bloodpressure where uid =? and  p_id= ?", new String[] { String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.bpDetails.get(pos).getPid())});
		 
		 
		 // Filled once per loaded row. The Edit handler later reads index 0 of storedArms and
		 // storedPositions to preselect the stored values in the full lists.
		 List<String> storedArms=new ArrayList<String>();
		 List<String> storedPositions=new ArrayList<String>();
		 List<String> storedWeightUnits=new ArrayList<String>();
		 if(cursor!=null){
		    // For each row all three spinner adapters are rebuilt from the lists collected so far,
		    // so with the single row a uid and p_id pair is expected to match, each spinner offers
		    // only the stored value. Columns used: 2 arm, 3 position, 4 to 7 systolic, diastolic,
		    // pulse and weight, 8 weight unit, 9 date.
		    while(cursor.moveToNext()){
		      // Any exception in a row, such as a malformed date, is swallowed. Fields set before
		      // the failure keep their values and the later ones stay unset.
		      try{
		        storedArms.add(cursor.getString(2));
		        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner,storedArms); 
		        arm.setAdapter(adp1);
		        
		        storedPositions.add(cursor.getString(3));
		        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner,storedPositions);
		        position.setAdapter(adp2);
		        
		        storedWeightUnits.add(cursor.getString(8));
		        ArrayAdapter<String> adp3 = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner,storedWeightUnits);
		        typeOfWeight.setAdapter(adp3);
		       
		        systolic.setText(cursor.getString(4));
		        diastolic.setText(cursor.getString(5));
		        pulse.setText(cursor.getString(6));
		        weight.setText(cursor.getString(7));
		        // The text is expected in the Date.toString() form that save writes. Characters 4
		        // to 6 hold the month abbreviation, 8 and 9 the day, and the last four the year.
		        // getMonthInt turns the month into the 0-based value that DatePicker expects.
		        String date_saved=cursor.getString(9);
		        int day=Integer.parseInt(date_saved.substring(8, 10));
		    	String year_text=date_saved.substring(Math.max(0, date_saved.length() - 4));
		    	int year=Integer.parseInt(year_text);
		    	String month=date_saved.substring(4, 7);
		    	int month_code=getMonthInt(month);
		    	date.updateDate(year, month_code, day);
		    	
		    	
		    	
		        
		      }catch(Exception e){
		        
		      }
		    }       
		    }
		 
		 // Unlocks every input and swaps Edit and Delete for Save and Cancel, so Delete is only
		 // reachable before editing starts.
		 edit.setOnClickListener(
		            new View.OnClickListener() {
		                public void onClick(View v) {
		                	arm.setEnabled(true);
		                	position.setEnabled(true);
		                	systolic.setEnabled(true);
		                	diastolic.setEnabled(true);
		                	pulse.setEnabled(true);
		                	weight.setEnabled(true);
		                	date.setEnabled(true);
		                	edit.setVisibility(View.GONE);
		                	save.setVisibility(View.VISIBLE);
		                	cancel.setVisibility(View.VISIBLE);
		                	delete.setVisibility(View.GONE);
		                	
		                	
		                	// Arm and position switch to the full resource lists, with the stored
		                	// values selected. typeOfWeight keeps the adapter built from the stored
		                	// rows.
		                	ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner,EditBloodPressureLog.this.getResources().getStringArray(R.array.arm));
		 		          		 		        
		 					arm.setAdapter(adp1);
		 					// getPosition looks up the stored text in the resource list. This
		 					// expects at least one row to have been loaded, since
		 					// storedArms.get(0) reads the first stored arm.
		 					arm.setSelection(adp1.getPosition(storedArms.get(0)));
		 					ArrayAdapter<String> positionadp = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner,EditBloodPressureLog.this.getResources().getStringArray(R.array.position));
		 					  
		 					 
		 					position.setAdapter(positionadp);
		 					position.setSelection(positionadp.getPosition(storedPositions.get(0)));
		                  
		                }
		            });
		 
		 
		 
		 save.setOnClickListener(
				 new View.OnClickListener() {
					 public void onClick(View v) {
						 db=new PHRDb(getApplicationContext());
						 db.openConnection();
						 // If any of pulse, weight, systolic or diastolic is empty, nothing is
						 // written. Only the dialog is shown, and the screen stays open for
						 // correction.
						 if(pulse.getText().toString().equals("")||weight.getText().toString().equals("") ||systolic.getText().toString().equals("")||diastolic.getText().toString().equals("")){
								AlertDialog.Builder builder = new AlertDialog.Builder(EditBloodPressureLog.this);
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
								 
								
								
								cur=db.getValues("Select * from bloodpressure ");
								
								String where="uid= ? and p_id= ?";
								String[] whereArgs={String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.bpDetails.get(pos).getPid())};
								
					        	// Every value is written back as text, including the spinners'
					        	// selected items. The date goes through Date.toString(), the same
					        	// form the loader parses by position.
					        	db.updateBloodPressure(where, MainActivity.loggedIn, arm.getSelectedItem().toString(), position.getSelectedItem().toString(), systolic.getText().toString(), diastolic.getText().toString(), pulse.getText().toString(), weight.getText().toString(), typeOfWeight.getSelectedItem().toString(),getDateFromDatePicker(date).toString(),whereArgs);
					        	Toast.makeText(EditBloodPressureLog.this, getResources().getString(R.string.updated),Toast.LENGTH_SHORT).show();
					        } catch(Exception e){
					        	e.printStackTrace();
					        	db.closeConnection();
					        }
						 
						 
							
						 // Reached after a successful update and also after a caught failure, so
						 // this path returns RESULT_OK with result "bloodpressure" either way.
						 Intent returnIntent = new Intent(); 
				         returnIntent.putExtra("result","bloodpressure");
				         setResult(RESULT_OK,returnIntent);     
				         finish();
								delete.setVisibility(View.GONE);
							
							db.closeConnection();
						
						
					}
				}});
		 cancel.setOnClickListener(
		            new View.OnClickListener() {
		                public void onClick(View v) {
		                	
		                	Intent returnIntent = new Intent(); 
					         returnIntent.putExtra("result","bloodpressure");
					         setResult(RESULT_OK,returnIntent);     
					         finish();
		                  
		                }
		            });
		 
		
		 // Asks for confirmation first. Only Yes removes the row, and No just dismisses the
		 // dialog.
		 delete.setOnClickListener(
		            new View.OnClickListener() {
		                public void onClick(View v) {
		                	
		                	AlertDialog.Builder builder = new AlertDialog.Builder(EditBloodPressureLog.this);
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
            						cur=db.getValues("Select * from bloodpressure where uid=? and p_id= ?");
            						
            						String where="uid= ? and p_id= ?";
            						String[] whereArgs={String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.bpDetails.get(pos).getPid())};
            						
            						// Deletes using the p_id together with the uid and p_id where
            						// clause. On success the result is returned and the screen
            						// closes. If an exception is thrown, the connection is closed
            						// and the screen stays open.
            						db.deleteOneRecord(FacebookSlider.bpDetails.get(pos).getPid(), "bloodpressure", whereArgs, where);
            						 Intent returnIntent = new Intent(); 
								     returnIntent.putExtra("result","bloodpressure");
								     setResult(RESULT_OK,returnIntent);     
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

	  /**
	   * Copies the picker's year, 0-based month and day into a Calendar from getInstance(). The
	   * date fields come from the picker, while the time of day stays at the current time.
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
	   * Maps a three-letter month abbreviation in any letter case to the 0-based Calendar month,
	   * e.g. "Mar" gives 2. Any other text gives -1.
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

/*
 * Shows one health screening, picked by the "pos" extra from FacebookSlider.healthScreening, by
 * loading its database row into a spinner, a date picker and a finding field. Edit swaps the
 * spinner's single stored item for the full list of screenings. Save requires a finding, then
 * writes the selected screening, the picked date and the finding back to the row that matches the
 * user id and p_id. Delete removes that row after confirmation. The date is stored as
 * Date.toString text and read back by fixed character positions, so the saving and parsing code
 * must stay in step.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditHealthScreenings extends Activity {
    Spinner screenings;
    EditText finding;
    Button edit,save,cancel,delete;
    PHRDb db;
	Cursor cur;
    DatePicker date;
    /**
     * Index into FacebookSlider.healthScreening. It stays 0 when the activity is launched without
     * extras.
     */
    int pos;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_health_screenings);
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	    delete=(Button)findViewById(R.id.delete);
		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);
		finding=(EditText)findViewById(R.id.finding);
		edit=(Button)findViewById(R.id.edit);
		date=(DatePicker)findViewById(R.id.date);
		screenings=(Spinner)findViewById(R.id.spinnerHealthScreenings);
		screenings.setEnabled(true);
		date.setEnabled(true);
		finding.setEnabled(true);
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		// In view mode only the spinner is disabled. The date picker and the finding stay
		// editable, but nothing is written until Save, which appears only after Edit.
		screenings.setEnabled(false);
		db = new PHRDb(getApplicationContext());
		db.openConnection();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			pos = (Integer) extras.get("pos");
		}
		// This uses the connection opened just above. The query selects at most the rows for this
		// user and this screening's p_id.
		cur=db.getValues("select * from health_screenings where uid =? and  p_id= ?",new String[] {String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.healthScreening.get(pos).getPid())});
		List<String> items = new ArrayList<String>();
		if(cur!=null)
		{
			while(cur.moveToNext())
			{
				try
				{
					// Columns are read by index: 2 is the screening name, 3 the date text, 4 the
					// finding. This depends on the table's column order.
					items.add(cur.getString(2));
					// The adapter is rebuilt on every row, so the spinner ends up showing every
					// item gathered so far.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner, items);
					screenings.setAdapter(adapter);	
					// stored date is in Date.toString() form, e.g. "Mon Jan 05 12:00:00 GMT 2015"
				    String date_saved = cur.getString(3);
				    // With "Mon Jan 05 12:00:00 GMT 2015", chars 8–10 give 5, the last four give
				    // 2015, and chars 4–7 give "Jan", which maps to 0.
				    int day = Integer.parseInt(date_saved.substring(8, 10));
					String  year_text = date_saved.substring(Math.max(0, date_saved.length() - 4));
					int year = Integer.parseInt(year_text);
					String month = date_saved.substring(4, 7);
					int month_code= getMonthInt(month);
					// Month codes are zero-based, matching DatePicker. An unknown abbreviation
					// yields -1 from getMonthInt.
					date.updateDate(year,month_code,day);
					String findingString=cur.getString(4);
					finding.setText(findingString); 

				}catch (Exception e) {
					// rows that cannot be parsed are skipped
				}
			}
		}
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				screenings.setEnabled(true);
				date.setEnabled(true);
				finding.setEnabled(true);
				edit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				// Replaces the single stored item with the full list of screenings, with the stored
				// one selected.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner, getResources().getStringArray(R.array.healthScreenings));
				screenings.setAdapter(adapter);
				// The stored screening is selected by matching its text against the resource
				// array.
				screenings.setSelection(adapter.getPosition(FacebookSlider.healthScreening.get(pos).getScreening()));
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				db = new PHRDb(getApplicationContext()); 
				db.openConnection();
				// Only the finding is checked. The spinner and date picker always hold a value.
				if(finding.getText().toString().equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(EditHealthScreenings.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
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
					try{
						cur = db.getValues("Select * from health_screenings ");
						String where ="uid" +"= ? and p_id"+"= ?";
						String args[]=new String[]{String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.healthScreening.get(pos).getPid())};

						// Saving the date with Date.toString produces the format that onCreate
						// parses back by position.
						db.updateHealthScreenings(where,screenings.getSelectedItem().toString(), 
								getDateFromDatePicker(date).toString(),finding.getText().toString(), args);
						Toast.makeText(EditHealthScreenings.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
						e.printStackTrace();
						db.closeConnection();
					}
					// This runs even when the update threw, so the caller always receives
					// RESULT_OK and reloads.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result","health_screenings");
					setResult(RESULT_OK, returnIntent);
					finish();
					delete.setVisibility(View.GONE);
					db.closeConnection();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","health_screenings");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditHealthScreenings.this);
				builder.setCancelable(true);
				builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						db = new PHRDb(getApplicationContext()); 
						db.openConnection();
						try
						{
							// The delete reuses the user id and p_id clause from Save, and the
							// confirmation dialog gates it the same way.
							cur = db.getValues("Select * from health_screenings where uid=? and p_id= ?");
							String where ="uid" +"= ? and p_id"+"= ?";
							String args[]=new String[]{String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.healthScreening.get(pos).getPid())};

							db.deleteOneRecord(FacebookSlider.healthScreening.get(pos).getPid(),"health_screenings",args,where);
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result","health_screenings");
							setResult(RESULT_OK, returnIntent);
							finish();
						}catch (Exception e) {
							db.closeConnection();
							e.printStackTrace();
						}
					}

				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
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
     * Builds a Date from the picker's year, zero-based month and day. Calendar.set(year, month,
     * day) leaves the hour, minute and second at the current clock time, which then appear in the
     * saved text.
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
     * Maps a three-letter month abbreviation, compared case-insensitively, to its Calendar month
     * from 0 to 11. Each check can only overwrite the -1 default on a match, so any other input
     * returns -1.
     */
    private int getMonthInt(String month) {
	    int monthNumber = -1;
	    monthNumber = month.equalsIgnoreCase("JAN") ? 0:monthNumber;
	    monthNumber = month.equalsIgnoreCase("FEB") ? 1:monthNumber;
	    monthNumber = month.equalsIgnoreCase("MAR") ? 2:monthNumber;
	    monthNumber = month.equalsIgnoreCase("APR") ? 3:monthNumber;
	    monthNumber = month.equalsIgnoreCase("MAY") ? 4:monthNumber;
	    monthNumber = month.equalsIgnoreCase("JUN") ? 5:monthNumber;
	    monthNumber = month.equalsIgnoreCase("JUL") ? 6:monthNumber;
	    monthNumber = month.equalsIgnoreCase("AUG") ? 7:monthNumber;
	    monthNumber = month.equalsIgnoreCase("SEP") ? 8:monthNumber;
	    monthNumber = month.equalsIgnoreCase("OCT") ? 9:monthNumber;
	    monthNumber = month.equalsIgnoreCase("NOV") ? 10:monthNumber;
	    monthNumber = month.equalsIgnoreCase("DEC") ? 11:monthNumber;
	    return monthNumber;
	}
}

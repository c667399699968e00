/*
 * Shows one saved immunization record read-only, and lets the user switch to editing, save a
 * changed name and date, delete the record, or leave. The "pos" extra is an index into
 * FacebookSlider.immunizationDetails, and that entry supplies the p_id used in every query, update
 * and delete. onCreate loads the row into the spinner and date picker and wires the buttons; Save
 * starts hidden, so Edit must be pressed before a save can happen. Dates are stored as
 * java.util.Date.toString() text, and getMonthInt turns its three-letter month back into the
 * zero-based number the picker uses.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.model.ImmunizationDetails;
import com.dalvoria.db.PHRDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditImmunization extends Activity {

	Spinner immunization;
	DatePicker date;
	Button save, cancel, edit;
	PHRDb db;
	/**
	 * Index into FacebookSlider.immunizationDetails taken from the "pos" extra; it stays 0 when
	 * the intent carries no extras, so the first entry is shown.
	 */
	int pos;
	Cursor cursor;
	List<ImmunizationDetails> cat;
	TextView heading;
	Button delete;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_immunization);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		immunization = (Spinner) findViewById(R.id.spinnerImmunization);
		date = (DatePicker) findViewById(R.id.date);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		edit = (Button) findViewById(R.id.edit);
		 heading=(TextView) findViewById(R.id.txtTitle);
		 delete=(Button) findViewById(R.id.delete);

		save.setVisibility(View.VISIBLE);
		edit.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		heading.setText("Immunization Details");  
		
		// These settings override the ones just above, so the screen opens in view mode with Save
		// hidden and Edit, Cancel and Delete shown.
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		// Save uses the connection opened here, while Delete opens its own.
		db = new PHRDb(getApplicationContext());
		db.openConnection();

		Intent iin = getIntent();
		Bundle b = iin.getExtras();
		if (b != null) {
			 pos = (Integer) b.get("pos");
		}
			save.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			// Both inputs stay disabled until Edit is pressed.
			immunization.setEnabled(false);
			date.setEnabled(false);
			delete.setVisibility(View.VISIBLE);
			// Looks up the row by the entry's p_id; each row found adds its name (column 2) to the
			// spinner list and moves the picker to its date (column 3).
			Cursor cursor = db.getValues(
					"select * from immunization where p_id= ?",
					new String[] { String.valueOf(FacebookSlider.immunizationDetails.get(pos)
							.getPid()) });

			List<String> names = new ArrayList<String>();
			if (cursor != null)
				while (cursor.moveToNext()) {
					// Any parse failure for a row ends in the empty catch below, leaving the
					// spinner and picker as they were.
					try {
						names.add(cursor.getString(2));
						ArrayAdapter<String> adp1 = new ArrayAdapter<String>(
								getApplicationContext(), R.layout.my_spinner, names);

						immunization.setAdapter(adp1);
						// Column 3 holds Date.toString() text laid out as "EEE MMM dd HH:mm:ss zzz
						// yyyy", so characters 8-9 are the day of month, 4-6 the month
						// abbreviation and the last four the year.
						String date_saved = cursor.getString(3);
						int day = Integer.parseInt(date_saved.substring(8, 10));

						String year_text = date_saved.substring(Math.max(0,
								date_saved.length() - 4));
						int year = Integer.parseInt(year_text);
						String month = date_saved.substring(4, 7);
						// getMonthInt gives the zero-based month that DatePicker expects, so "Mar"
						// becomes 2; an unknown abbreviation gives -1.
						int month_code = Integer.parseInt(getMonthInt(month));

						date.updateDate(year, month_code, day);

					} catch (Exception e) {
					}

				}
		

		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The single saved name is replaced by the full list from resources, with the saved
				// name selected, so the user can choose another immunization.
				setSpinner();
				immunization.setEnabled(true);
				date.setEnabled(true);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});

		// Cancel writes nothing and still replies RESULT_OK with result=immunization, the same
		// reply Save and Delete send.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "immunization");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete.setVisibility(View.GONE);
				try {
					 delete.setVisibility(View.GONE);
					Cursor cur = db.getValues("Select * from immunization ");
					// The update targets only the row of the logged-in user
					// (MainActivity.loggedIn) with this entry's p_id.
					String where = "uid= ? and p_id= ?";
					String selectArgs[] = {
							String.valueOf(MainActivity.loggedIn),
							String.valueOf(FacebookSlider.immunizationDetails.get(pos)
									.getPid()) };
					// When the selected name or the date text is empty, the else branch shows the
					// mandatory-fields dialog instead.
					if(!immunization.getSelectedItem().toString().equals("")&&!getDateFromDatePicker(date).toString().equals("")){
					 // Matches on the name; the user's other records of it are checked for the
					 // picked day, and the update runs only when none falls on it.
					 Cursor cursor = db
							.getValues("select * from immunization where immunization= ?",
									new String[] { immunization.getSelectedItem()
											.toString() });
					boolean exists = false;
					if(cursor.getCount()>0){
						List<String> savedDates = new ArrayList<String>();
						 while (cursor.moveToNext()) {
							 // Column 1 is compared with the logged-in id and column 0 with this
							 // record's p_id, so only the same user's other records of this name
							 // are kept.
							 if (cursor.getInt(1) == MainActivity.loggedIn && !selectArgs[1].equals(cursor.getString(0)))
								 savedDates.add(cursor.getString(3));
							 }
						 for (int i = 0; i < savedDates.size(); i++) {
							 String date_saved = savedDates.get(i);
							 int day = Integer.parseInt(date_saved.substring(8,10));
							 String year_text = date_saved.substring(Math.max(0,date_saved.length() - 4));
							 int year = Integer.parseInt(year_text);
							 String month =date_saved.substring(4, 7);
							 int month_code = Integer.parseInt(getMonthInt(month));
							 // Both the picker value and each saved date are rebuilt as Date and
							 // printed as dd-MM-yyyy, which drops the time so only the calendar
							 // day is compared; the deprecated Date constructor takes the year
							 // minus 1900.
							 int dayPicker = date.getDayOfMonth();
						     int monthPicker = date.getMonth();
						     int yearPicker = date.getYear();
						     SimpleDateFormat sdfPicker = new SimpleDateFormat("dd-MM-yyyy");
						     Date dPicker = new Date(yearPicker - 1900, monthPicker, dayPicker);
						     String formatedDate = sdfPicker.format(dPicker);
						     SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						     Date d = new Date(year - 1900, month_code, day);
						     String formatedDateSaved = sdf.format(d);
						     
							 // A toast is shown for each clashing record, and a single match is
							 // enough to block the update.
							 if(formatedDateSaved.equalsIgnoreCase(formatedDate)){
								exists = true;
								Toast.makeText(EditImmunization.this, "Immunization for the same day already Exists", Toast.LENGTH_LONG).show();
							 }
						 }
					}
					if(!exists){
					// Stored as Date.toString() text, the format that onCreate and the loop above
					// parse back.
					String date_new = getDateFromDatePicker(date)
							.toString();
					db.updateImmunization(where, immunization
							.getSelectedItem().toString(), date_new,
							selectArgs);
					Toast.makeText(
							EditImmunization.this,
							getResources().getString(
									R.string.updated),
							Toast.LENGTH_SHORT).show();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "immunization");
					setResult(RESULT_OK, returnIntent);
					// The screen closes only after an update; on a clash it stays open so another
					// day or name can be picked.
					finish();
					}
					}
				
					else{
						AlertDialog.Builder builder = new AlertDialog.Builder(EditImmunization.this);
						builder.setCancelable(true);
						builder
								.setTitle(Html
										.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
						builder.setInverseBackgroundForced(true);					
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
									
								});
						AlertDialog alert = builder.create();
						alert.show();
					}					
				} catch (Exception e) {
					// On any failure the screen stays open and this connection is closed.
					e.printStackTrace();
					db.closeConnection();
				}

			}
		});
		delete.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Deleting needs a second confirmation, and No only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(EditImmunization.this);
				builder.setCancelable(true);
				builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				
				builder.setPositiveButton("Yes",  new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					dialog.dismiss();
					// Replaces the field with a fresh connection before deleting.
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					try {
						Cursor cur = db.getValues("Select * from immunization ");
						String where = "uid= ? and p_id= ?";
						String selectArgs[] = {
								String.valueOf(MainActivity.loggedIn),
								String.valueOf(FacebookSlider.immunizationDetails.get(pos)
										.getPid()) };						
						// Removes the row by the entry's p_id, limited by the same uid and p_id
						// condition that Save uses.
						db.deleteOneRecord(FacebookSlider.immunizationDetails.get(pos).getPid(),"immunization",selectArgs,where);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", "immunization");
						setResult(RESULT_OK, returnIntent);
						finish();
					} catch (Exception e) {
						db.closeConnection();
						e.printStackTrace();
					}
					}
				});

				builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}

		});
	}


	/**
	 * Fills the spinner from R.array.immunization and selects the saved name. Any failure here is
	 * ignored and the current adapter stays.
	 */
	void setSpinner() {

		try {
			ArrayAdapter<String> adp1 = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.my_spinner,
					getResources().getStringArray(R.array.immunization));

			immunization.setAdapter(adp1);
			immunization.setSelection(adp1.getPosition(FacebookSlider.immunizationDetails.get(pos).getImmunization()));
		} catch (Exception e) {
		}
	}
	/**
	 * Builds a Date from the picker's day, month and year. Calendar.getInstance() starts at the
	 * current moment, so the time of day is the time of the call, which is why the save check
	 * compares only dd-MM-yyyy.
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
	 * Back sends the same RESULT_OK reply as Cancel instead of the default canceled result.
	 */
	@Override
	public void onBackPressed() {        
	
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "immunization");
		setResult(RESULT_OK, returnIntent);
		finish();
	
	}

	/**
	 * Maps a three-letter month abbreviation in any letter case to a two-digit zero-based month
	 * string, from "JAN" as "00" to "DEC" as "11"; any other text gives "-1". Callers parse the
	 * result with Integer.parseInt.
	 */
	private String getMonthInt(String month) {
		String month_ = "-1";
		if (month.equalsIgnoreCase("JAN")) {
			month_ = "00";
		} else if (month.equalsIgnoreCase("FEB")) {
			month_ = "01";
		} else if (month.equalsIgnoreCase("MAR")) {
			month_ = "02";
		} else if (month.equalsIgnoreCase("APR")) {
			month_ = "03";
		} else if (month.equalsIgnoreCase("MAY")) {
			month_ = "04";
		} else if (month.equalsIgnoreCase("JUN")) {
			month_ = "05";
		} else if (month.equalsIgnoreCase("JUL")) {
			month_ = "06";
		} else if (month.equalsIgnoreCase("AUG")) {
			month_ = "07";
		} else if (month.equalsIgnoreCase("SEP")) {
			month_ = "08";
		} else if (month.equalsIgnoreCase("OCT")) {
			month_ = "09";
		} else if (month.equalsIgnoreCase("NOV")) {
			month_ = "10";
		} else if (month.equalsIgnoreCase("DEC")) {
			month_ = "11";
		}

		return month_;
	}
	
}

/*
 * Lets the logged-in user record a surgery. On first use it fills the category and surgery lookup
 * tables from string-array resources. It then shows the categories in one spinner and, for the
 * chosen category, the surgeries whose c_id is its position plus one in a second spinner. The date
 * picker is held to today or earlier. Saving reads that user's saved rows with the same
 * subcategory and compares their day with the picked day. A match shows a toast and keeps the
 * screen open; otherwise the row is inserted and the activity finishes with RESULT_OK and the
 * extra result "surgeries".
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.model.Category;
import com.dalvoria.db.PHRDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Add_Surgeries extends Activity{

	EditText subCategoryOther;
	/**
	 * Index of the current category selection, kept for the save handler; position 15 switches
	 * saving to the free-text subcategory.
	 */
	int pos;
	PHRDb db;
	/**
	 * Rebuilt from the category_surgery rows on every onCreate; because it is static, it is shared
	 * by every instance of this activity.
	 */
	public static List<Category> cat;
	/**
	 * cursor first holds the category rows and is later overwritten by each setSpinner call;
	 * surgerycursor is only used to test whether surgeries_list is empty.
	 */
	Cursor cursor, surgerycursor;
	Spinner categorySpinner, surgerySpinner;
	Button save, cancel;
	DatePicker datepicker;
	EditText notes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_surgery);
		// Keeps the soft keyboard hidden when the screen opens, even though it has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		surgerySpinner = (Spinner) findViewById(R.id.spinner2);

		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		datepicker = (DatePicker) findViewById(R.id.datePicker1);
		subCategoryOther = (EditText) findViewById(R.id.subCategoryOther);
		// Shows only the day, month and year spinners, with no calendar grid.
		datepicker.setCalendarViewShown(false);

		// Opens on today
		Calendar today = Calendar.getInstance();
		datepicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// dates in the future are reset to today
				if(isDateAfter(view)){
					// Re-initialising with `this` keeps the same listener attached, so later
					// changes are still checked.
					Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR), 
							mCalendar.get(Calendar.MONTH), 
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
				}
			}

			// Builds a calendar at 00:00:00 on the picked day and compares it with now. Picking
			// today gives midnight, which is not after now, so it is kept; picking tomorrow gives
			// midnight tomorrow, which is after now, so it is reset.
			private boolean isDateAfter(DatePicker tempView) {
				Calendar mCalendar = Calendar.getInstance();
				Calendar tempCalendar = Calendar.getInstance();
				
				tempCalendar.set(tempView.getYear(), tempView.getMonth(),tempView.getDayOfMonth(), 0, 0, 0);
				return tempCalendar.after(mCalendar);
			}
		});


		notes = (EditText) findViewById(R.id.notes);
		db = new PHRDb(getApplicationContext());
		db.openConnection();

		// Category names used to seed the table when it is empty.
		String[] category = getApplicationContext().getResources().getStringArray(R.array.surgeries_categories);
		try {
			// If the query throws, cursor stays null, and the next check treats that like an empty
			// table and seeds it.
			cursor = db.getValues("Select * from category_surgery");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		cat = new ArrayList<Category>();
		// Each insert has its own catch, so one failed name does not stop the rest; the table is
		// then queried again.
		if(cursor == null || cursor.getCount() <= 0){
			for (int i = 0; i < category.length; i++){
				try {
					db.insertValuesCategory(category[i]);
				} catch (SQLException e) {
				}
			}
			cursor = db.getValues("Select * from category_surgery");
		}

		if(cursor  != null) {
			while(cursor.moveToNext()){
				try {
					Category c = new Category();
					// Column 1 is read as the category name.
					c.setCategory_name(cursor.getString(1));
					cat.add(c);
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}

			// The spinners and both buttons are wired up only when at least one category loaded.
			if(cat.size()>0) {

				ArrayList<String> categoryList = new ArrayList<String>();
				for(int i =0;i<cat.size();i++){
					categoryList.add(cat.get(i).getCategory_name());
				}

				surgerycursor = db.getValues("Select * from surgeries_list");
				// surgeries_list is seeded only when it is empty. This must happen before
				// setSpinner(0) below, or the first surgery list would come up empty.
				if(surgerycursor == null || surgerycursor.getCount() <= 0){
					setSurgeries();
				}
				else{
					surgerycursor.moveToFirst();
				}

				ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,
						R.layout.my_spinner, categoryList);
				adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				categorySpinner.setAdapter(adp1);

				// The listener is attached in a posted runnable, so it is registered after the
				// current UI work finishes. The first surgery list is filled directly by the
				// setSpinner(0) call below.
				categorySpinner.post(new Runnable() {
					public void run() {
						categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(
									AdapterView<?> parent,
									View view, int position,
									long id) {
								pos = position;
								// Reloads the surgery spinner for c_id pos+1 even for the
								// free-text position, where that spinner is then hidden.
								setSpinner(pos);
								// position 15 is the free-text "other" category
								if(pos==15){
									surgerySpinner.setVisibility(View.GONE);
									subCategoryOther.setVisibility(View.VISIBLE);
								}else{
									surgerySpinner.setVisibility(View.VISIBLE);
									subCategoryOther.setVisibility(View.GONE);
								}

							}
							@Override
							public void onNothingSelected(AdapterView<?> parent ) {
							}
						});
					}
				});

				// Fills the surgery spinner for the first category, c_id 1, before any selection
				// callback runs.
				setSpinner(0);

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel returns the same RESULT_OK and "surgeries" extra as a successful
						// save.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result","surgeries");
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}
				});


				save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens a fresh connection and replaces the db field, so later setSpinner
						// calls use this one.
						db = new PHRDb(getApplicationContext());
						db.openConnection();
						try {
							if(pos == 15){
								// The free-text branch matches on the typed text; the uid is built
								// into the SQL text, while the subcategory is passed as a bound
								// argument.
								Cursor cur1 = db.getValues("select * from surgery where uid= "+MainActivity.loggedIn+" and subcategory= ?",
										new String[]{subCategoryOther.getText().toString()});
								boolean exists = false;
								if (cur1.getCount()>0) {
									List<String> savedDate = new ArrayList<String>();
									while (cur1.moveToNext()) {
										// Column 4 holds the stored date, written by
										// Date.toString() in the shape "EEE MMM dd HH:mm:ss zzz
										// yyyy".
										savedDate.add(cur1.getString(4));
									}
									for(int i = 0; i<savedDate.size();i++){
										String date_saved = savedDate.get(i);
										// For that shape, characters 8–9 are the day, 4–6 are the
										// month abbreviation, and the last four are the year.
										int saved_day = Integer.parseInt(date_saved.substring(8, 10));
										String saved_year_text = date_saved.substring(Math.max(0, date_saved.length() - 4));
										int saved_year = Integer.parseInt(saved_year_text);
										String saved_month = date_saved.substring(4,7);
										// getMonthInt gives a zero-based month such as "02", which
										// parses to 2, matching DatePicker.getMonth().
										int monthCode = Integer.parseInt(getMonthInt(saved_month));

										int picked_day = datepicker.getDayOfMonth();
										int picked_month = datepicker.getMonth();
										int picked_year = datepicker.getYear();

										// Both dates are reduced to dd-MM-yyyy text before
										// comparing, so the saved row's time of day and zone are
										// ignored.
										SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
										String date = sdf.format(new Date(picked_year - 1900,picked_month,picked_day));

										SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
										String d_saved = sdf1.format(new Date(saved_year - 1900,monthCode,saved_day));

										// The loop keeps going after a match, so one toast is
										// shown for each saved row on the same day.
										if(d_saved.equalsIgnoreCase(date)){
											exists = true;
											Toast.makeText(Add_Surgeries.this, "Cant add same Surgery on same day", Toast.LENGTH_LONG).show();
										}
									}				
							}
							// Only when no same-day row exists is the record inserted and the
							// activity finished; otherwise the user stays on the form.
							if(!exists){
							// Saves the category name, the typed subcategory, the picked day as
							// Date.toString() with the current time of day, and the trimmed notes.
							db.insertValuesForSurgeries(MainActivity.loggedIn,
									categorySpinner.getSelectedItem().toString(), 
									subCategoryOther.getText().toString(), 
									getDateFromDatePicker(datepicker).toString(), 
									notes.getText().toString().trim());
							Toast.makeText(Add_Surgeries.this, getResources().getString(R.string.saved),
									Toast.LENGTH_SHORT).show();
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result","surgeries");
							setResult(Activity.RESULT_OK, returnIntent);
							finish();
						}}else{
							// Errors in the spinner branch, such as a date that fails to parse,
							// are caught here, and the screen stays open with nothing saved.
							try {
								Cursor cur1 = db.getValues("select * from surgery where uid= "+MainActivity.loggedIn+" and subcategory= ?",
										new String[]{surgerySpinner.getSelectedItem().toString()});
								boolean exists = false;
								if (cur1.getCount()>0) {
									List<String> savedDate = new ArrayList<String>();
									while (cur1.moveToNext()) {
										savedDate.add(cur1.getString(4));
									}
									for(int i = 0; i<savedDate.size();i++){
										String date_saved = savedDate.get(i);
										int saved_day = Integer.parseInt(date_saved.substring(8, 10));
										String saved_year_text = date_saved.substring(Math.max(0, date_saved.length() - 4));
										int saved_year = Integer.parseInt(saved_year_text);
										String saved_month = date_saved.substring(4,7);
										int monthCode = Integer.parseInt(getMonthInt(saved_month));

										int picked_day = datepicker.getDayOfMonth();
										int picked_month = datepicker.getMonth();
										int picked_year = datepicker.getYear();

										SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
										String date = sdf.format(new Date(picked_year - 1900,picked_month,picked_day));

										SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
										String d_saved = sdf1.format(new Date(saved_year - 1900,monthCode,saved_day));

										if(d_saved.equalsIgnoreCase(date)){
											exists = true;
											Toast.makeText(Add_Surgeries.this, "Cant add same Surgery on same day", Toast.LENGTH_LONG).show();
										}
									}				
							}
							if(!exists){
								db.insertValuesForSurgeries(MainActivity.loggedIn,
										categorySpinner.getSelectedItem().toString(), 
										surgerySpinner.getSelectedItem().toString(), 
										getDateFromDatePicker(datepicker).toString(), 
										notes.getText().toString().trim());
								Toast.makeText(Add_Surgeries.this, getResources().getString(R.string.saved),
										Toast.LENGTH_SHORT).show();
								Intent returnIntent = new Intent();
								returnIntent.putExtra("result","surgeries");
								setResult(Activity.RESULT_OK, returnIntent);
								finish();
							}
							} catch (Exception e) {
								e.fillInStackTrace();
							}
						}
						}catch (Exception e) {
							// Errors from the free-text branch reach this catch, which also closes
							// the connection opened by this click.
							e.printStackTrace();
							db.closeConnection();
						}
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like cancel and returns the same result.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result","surgeries");
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Only year, month and day are set, so the returned Date keeps the current time of day. A save
	 * at 14:30 stores the picked day at 14:30.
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
	 * Seeds surgeries_list. Each resource array gets a category id from 1 to 15 in the order
	 * written, which matches setSpinner's position+1. No rows are added here for c_id 16, which is
	 * spinner position 15. Insert errors are ignored one row at a time.
	 */
	void setSurgeries(){
		String[] cns = getResources().getStringArray(R.array.surgeries_cns);
		String[] pns = getResources().getStringArray(R.array.surgeries_pns);
		String[] surgeries_endocrine = getResources().getStringArray(R.array.surgeries_endocrine);
		String[] surgeries_eye = getResources().getStringArray(R.array.surgeries_eye);
		String[] surgeries_ears = getResources().getStringArray(R.array.surgeries_ears);
		String[] surgeries_respiratory = getResources().getStringArray(R.array.surgeries_respiratory);
		String[] surgeries_cardiovascular = getResources().getStringArray(R.array.surgeries_cardiovascular);
		String[] surgeries_lymphatic = getResources().getStringArray(R.array.surgeries_lymphatic);
		String[] surgeries_abdominal_gastrointestinal = getResources().getStringArray(R.array.surgeries_abdominal_gastrointestinal);
		String[] surgeries_urinary = getResources().getStringArray(R.array.surgeries_urinary);
		String[] surgeries_femalereproductive = getResources().getStringArray(R.array.surgeries_femalereproductive);
		String[] surgeries_malereproductive = getResources().getStringArray(R.array.surgeries_malereproductive);
		String[] surgeries_orthopedic = getResources().getStringArray(R.array.surgeries_orthopedic);
		String[] surgeries_breast = getResources().getStringArray(R.array.surgeries_breast);
		String[] surgeries_dermatological = getResources().getStringArray(R.array.surgeries_dermatological);

		for (int i = 0; i < cns.length; i++){  
			try {
				db.insertValuesSurgery(cns[i],1);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < pns.length; i++){  
			try {
				db.insertValuesSurgery(pns[i],2);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_endocrine.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_endocrine[i],3);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_eye.length; i++){ 
			try {
				db.insertValuesSurgery(surgeries_eye[i],4);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_ears.length; i++){
			try {
				db.insertValuesSurgery(surgeries_ears[i],5);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_respiratory.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_respiratory[i],6);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_cardiovascular.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_cardiovascular[i],7);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_lymphatic.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_lymphatic[i],8);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_abdominal_gastrointestinal.length; i++){ 
			try {
				db.insertValuesSurgery(surgeries_abdominal_gastrointestinal[i],9);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_urinary.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_urinary[i],10);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_femalereproductive.length; i++){
			try {
				db.insertValuesSurgery(surgeries_femalereproductive[i],11);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_malereproductive.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_malereproductive[i],12);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_orthopedic.length; i++){
			try {
				db.insertValuesSurgery(surgeries_orthopedic[i],13);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_breast.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_breast[i],14);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < surgeries_dermatological.length; i++){  
			try {
				db.insertValuesSurgery(surgeries_dermatological[i],15);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Loads the surgeries whose c_id is position+1; for example, position 0 queries "1" and gets
	 * the cns rows. The check is on column count, not row count, so an empty result still sets an
	 * empty adapter. If an exception is thrown, the previous adapter stays in place.
	 */
	void setSpinner(int position){
		try {
			cursor = db.getValues("select * from surgeries_list where c_id= ? ",
					new String[]{String.valueOf(position+1)});

			if(cursor != null && cursor.getColumnCount()>0){
				ArrayList<String> subCategoryList = new ArrayList<String>();
				while(cursor.moveToNext()){
					subCategoryList.add(cursor.getString(1));
				}
				ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(),
						R.layout.my_spinner, subCategoryList);
				surgerySpinner.setAdapter(adp1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Case-insensitive match of a three-letter month abbreviation to a two-digit zero-based month
	 * ("JAN" gives "00", "DEC" gives "11"); any other text gives "-1".
	 */
	private String getMonthInt(String m){
		String month = "-1";
		if(m.equalsIgnoreCase("JAN")){
			month = "00";
		}else if(m.equalsIgnoreCase("FEB")){
			month = "01";
		}else if(m.equalsIgnoreCase("MAR")){
			month = "02";
		}else if(m.equalsIgnoreCase("APR")){
			month = "03";
		}else if(m.equalsIgnoreCase("MAY")){
			month = "04";
		}else if(m.equalsIgnoreCase("JUN")){
			month = "05";
		}else if(m.equalsIgnoreCase("JUL")){
			month = "06";
		}else if(m.equalsIgnoreCase("AUG")){
			month = "07";
		}else if(m.equalsIgnoreCase("SEP")){
			month = "08";
		}else if(m.equalsIgnoreCase("OCT")){
			month = "09";
		}else if(m.equalsIgnoreCase("NOV")){
			month = "10";
		}else if(m.equalsIgnoreCase("DEC")){
			month = "11";
		}
		return month;
	}
}

/*
 * Shows one stored surgery record read-only and lets the user edit or delete it. The record is
 * picked by the pos extra as an index into FacebookSlider.surgeries_list. onCreate reads that
 * entry's row from the surgery table by its pid, fills the spinners, date picker and notes, and
 * disables every input. Edit swaps in the full category and surgery lists through setSpinner and
 * setSurgerySpinner and enables the inputs. Save refuses a date that another of the user's records
 * with the same subcategory already has, and otherwise updates the row; Delete removes it after a
 * confirm dialog. Dates are stored as Date.toString text and parsed back by character position.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.model.Category;
import com.dalvoria.db.PHRDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditSurgeries extends Activity 
{
	EditText subCategoryOther,notes;
	/**
	 * Connection opened in onCreate and used by loading, saving and the spinner helpers; the
	 * delete handler replaces it with a newly opened connection.
	 */
	PHRDb db;
	DatePicker datepicker;
	Button save,cancel,edit,delete;
	Spinner categorySpinner,surgerySpinner;
	/**
	 * Category list built by setSpinner, in the same order as the category spinner's entries.
	 */
	List<Category> cat;
	TextView txtTitle;
	/**
	 * Index into FacebookSlider.surgeries_list of the record shown; it stays 0 when the intent
	 * carries no extras.
	 */
	int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_surgery);
		
		// Keeps the soft keyboard from showing when the screen opens, while every field is still
		// read-only.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		edit = (Button) findViewById(R.id.edit);
		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		surgerySpinner = (Spinner) findViewById(R.id.spinner2);
		delete = (Button) findViewById(R.id.delete);
		datepicker = (DatePicker) findViewById(R.id.datePicker1);
		datepicker.setCalendarViewShown(false);
		final Calendar calendar = Calendar.getInstance();
		// The listener stops the picker from moving past today. When a later day is chosen, it
		// resets the picker to the current date and passes itself again, so later changes are
		// still checked.
		datepicker.init(1, 2, 5,
				new OnDateChangedListener() 
		{
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) 
			{
				if (isDateAfter(view)) 
				{
					Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
				}

			}

			// True when the picked day, taken at 00:00:00, is later than now. Today therefore
			// passes, while tomorrow gives midnight tomorrow, which is after now, so the picker
			// snaps back to today.
			private boolean isDateAfter(DatePicker tempView) 
			{
				Calendar mCalendar = Calendar.getInstance();
				final Calendar c = Calendar.getInstance();
				c.set(tempView.getYear(), tempView.getMonth(),
						tempView.getDayOfMonth(), 0, 0, 0);
				if (c.after(mCalendar))
					return true;
				else
					return false;
			}
		});

		subCategoryOther = (EditText) findViewById(R.id.subCategoryOther);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Surgeries");
		datepicker.setCalendarViewShown(false);
		db = new PHRDb(getApplicationContext());
		db.openConnection();
		notes = (EditText) findViewById(R.id.notes);
		
		// With extras present, the pos value must be an Integer or the cast throws; without
		// extras, pos keeps 0.
		Bundle b = getIntent().getExtras();
		if(b != null)
			pos = (Integer)b.get("pos");
		
		// The screen opens in view mode: only Edit, Delete and Cancel are offered, and every input
		// stays disabled until Edit is pressed.
		save.setVisibility(View.GONE);
		
		cancel.setVisibility(View.VISIBLE);
		
		edit.setVisibility(View.VISIBLE);
		
		delete.setVisibility(View.VISIBLE);
		
		categorySpinner.setEnabled(false);
		surgerySpinner.setEnabled(false);
		
		datepicker.setEnabled(false);
		subCategoryOther.setEnabled(false);
		notes.setEnabled(false);
		
		// This row's columns are read by position: 2 is the category, 3 the subcategory, 4 the
		// saved date text and 5 the notes. Column 0 is the id that Save compares with getPid.
		Cursor cursor1 = db.getValues("select * from surgery where s_id = ?",new String[]{String.valueOf(FacebookSlider.surgeries_list.get(pos).getPid())});
		List<String> categoryNames = new ArrayList<String>();
		List<String> strSurgery = new ArrayList<String>();
		if (cursor1 != null) 
		{
			while (cursor1.moveToNext()) 
			{
				try
				{
					// In view mode the category spinner holds only the stored category name;
					// setSpinner replaces this adapter on Edit.
					categoryNames.add(cursor1.getString(2));
					ArrayAdapter<String> adp1 = new ArrayAdapter<String>(
							getApplicationContext(),
							R.layout.my_spinner,
							categoryNames);
					categorySpinner.setAdapter(adp1);
					
					String note = cursor1.getString(5);
					notes.setText(note);
					
					strSurgery.add(cursor1.getString(3));
					// An Other record keeps its surgery as free text, so the text field is shown
					// in place of the surgery spinner.
					if(cursor1.getString(2).equalsIgnoreCase("other"))
					{
						subCategoryOther.setText(cursor1.getString(3));
						surgerySpinner.setVisibility(View.GONE);
						subCategoryOther.setVisibility(View.VISIBLE);
						
					}
					else
					{
						ArrayAdapter<String> adp2 = new ArrayAdapter<String>(
								getApplicationContext(),
								R.layout.my_spinner,
								strSurgery);
						adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						surgerySpinner.setAdapter(adp2);
						surgerySpinner.setVisibility(View.VISIBLE);
						subCategoryOther.setVisibility(View.GONE);
					}
						
					
					// Saved dates come from Date.toString(): "EEE MMM dd HH:mm:ss zzz yyyy"
					String date_saved=cursor1.getString(4);
					// Example: characters 8-9 give day 5 and characters 4-6 give "Mar", which
					// getMonthInt maps to 2 (zero-based). The last four characters give the year,
					// and the picker is set to those three values.
					int day = Integer.parseInt(date_saved.substring(8, 10));
					int  year = Integer.parseInt(date_saved.substring(Math.max(0, date_saved.length() -4)));
					String month = date_saved.substring(4,7);
					int month_code = Integer.parseInt(getMonthInt(month));
					datepicker.updateDate(year, month_code, day);
					
				}catch(Exception e){
					e.printStackTrace();
				}
		// This block sits inside the first loop and reads any further rows from the same cursor,
		// so the outer loop ends once they are used up. Each such row shows either the free-text
		// field for Other or a one-item surgery spinner.
		if (cursor1 != null) 
		{
			while (cursor1.moveToNext()) 
			{
				if(cursor1.getString(2).equalsIgnoreCase("other"))
				{
					subCategoryOther.setVisibility(View.VISIBLE);
					surgerySpinner.setVisibility(View.GONE);
					String subcategory = cursor1.getString(3);
					subCategoryOther.setText(subcategory);
				}
				else
				{
						List<String> subCategories = new ArrayList<String>();
					try
					{
						subCategories.add(cursor1.getString(3));
						ArrayAdapter<String> adp1 = new ArrayAdapter<String>(
								getApplicationContext(),
								R.layout.my_spinner,
								subCategories);
						surgerySpinner.setAdapter(adp1);
						subCategoryOther.setVisibility(View.GONE);
					}
					catch(Exception e)
					{
					}
				}
			}
			}
				}}
		// Deletion asks for confirmation first; only Yes removes the row.
		delete.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(EditSurgeries.this);
			    builder.setCancelable(true);
			    // The title is passed through Html.fromHtml so it shows in black.
			    builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
			    builder.setInverseBackgroundForced(true);
			    builder.setPositiveButton("Yes",
			            new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss();
			                    // Opens a new connection into the db field before deleting; the
			                    // row is matched on both the logged-in user and the record's s_id.
			                    db = new PHRDb(getApplicationContext());
								db.openConnection();
								try
								{
									Cursor cursor = db.getValues("Select * from surgery ");
									String where = "uid= ? and s_id= ?";
									String[] whereArgs = {String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.surgeries_list.get(pos).getPid())};
									db.deleteOneRecord(FacebookSlider.surgeries_list.get(pos).getPid(), "surgery", whereArgs, where);
									
									Intent returnIntent = new Intent();
									returnIntent.putExtra("result","surgeries");
									// On success the caller gets RESULT_OK with result
									// "surgeries", the same reply that Cancel, Back and a
									// successful Save give.
									setResult(RESULT_OK,returnIntent);        
									finish();
								}catch(Exception  e)
								{
									// On failure the activity stays open and the connection is
									// closed.
									e.printStackTrace();
									db.closeConnection();
								}
								
			                }
			            });
			    builder.setNegativeButton("No",
			            new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss();
			                }
			            });
			    final AlertDialog alert = builder.create();
			    alert.show();
				
			}
		});
		
		edit.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// setSpinner replaces the category adapter with the full category list, with the
				// stored category selected. The surgery list is then loaded for that category, with
				// the stored surgery selected.
				setSpinner();
				
				setSurgerySpinner(categorySpinner.getSelectedItemPosition());
				
				categorySpinner.setEnabled(true);
				datepicker.setEnabled(true);
				surgerySpinner.setEnabled(true);
				subCategoryOther.setEnabled(true);
				notes.setEnabled(true);
						
				
				// Cancel stays visible, so edit mode can still be left without writing anything.
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				
				
				
			}
		});
		cancel.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent returnIntent = new Intent();
		        returnIntent.putExtra("result","surgeries");
		        setResult(RESULT_OK,returnIntent);        
		        finish();
				
			}
		});
		save.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				try
				{
					// The Other category (position 15) takes the free-text subcategory path, as it
					// does when the record is loaded.
					if(categorySpinner.getSelectedItemPosition()==15)
					{
						// Duplicate check: this finds the user's rows with the same free-text
						// subcategory.
						Cursor cursor = db.getValues("select * from surgery where uid= ? and subcategory= ?", new String[]{String.valueOf(MainActivity.loggedIn), subCategoryOther.getText().toString()});
						int c=cursor.getCount();
						boolean exists = false;
						if (c > 0)
						{	
							List<String> list = new ArrayList<String>();
							while (cursor.moveToNext()) 
							{
								// The record being edited is left out, so saving it on its own
								// unchanged date is not reported as a duplicate.
								if (cursor.getInt(0) != FacebookSlider.surgeries_list.get(pos).getPid())
									list.add(cursor.getString(4));
							}
							// Each other record's saved date text is parsed as in onCreate. Both
							// that date and the picker's date are formatted as dd-MM-yyyy, so only
							// day, month and year are compared.
							for (int i = 0; i < list.size(); i++)
							{String date_saved=list.get(i);
							int day = Integer.parseInt(date_saved.substring(8, 10));
							String year_text=date_saved.substring(Math.max(0, date_saved.length() -4));
							int  year = Integer.parseInt(year_text);
							String month = date_saved.substring(4,7);
							int month_code = Integer.parseInt(getMonthInt(month));
	
							int dayPicker = datepicker.getDayOfMonth();
							int monthPicker = datepicker.getMonth();
							int yearPicker = datepicker.getYear();
							//  Format in which you want to make date from DatePiker
							SimpleDateFormat sdfPicker = new SimpleDateFormat("dd-MM-yyyy");
	
							// This Date constructor takes the year minus 1900 and a zero-based
							// month. Example: picker month 2, day 5 formats as "05-03-" followed
							// by the year, which matches saved text holding "Mar" and day 05 in
							// the same year.
							String formatedDate =  sdfPicker.format(new Date(yearPicker - 1900,
									monthPicker, dayPicker));
							// Store format in which you want to play with saved date from database
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
							String formatedDateSaved = sdf.format(new Date(year - 1900,
									month_code, day));
							
	
							// A match blocks the update. The loop still runs on, so several
							// matches show the toast several times.
							if(formatedDateSaved.equalsIgnoreCase(formatedDate))
							{
								exists = true;
								Toast.makeText(EditSurgeries.this, "Cant add same Surgery on same day", Toast.LENGTH_LONG).show();
							}
							}
						}
						// The row is updated and the screen closed only when no other record
						// matched; otherwise the user stays in edit mode.
						if (!exists)
						{
							cursor = db.getValues("Select * from surgery ");
							String where = "uid= ? and s_id= ?";
							String[] whereArgs = {String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.surgeries_list.get(pos).getPid())};
							// The update is matched on user and s_id, and writes category,
							// free-text subcategory, date and notes.
							db.updateSurgery(where,categorySpinner.getSelectedItem().toString(),subCategoryOther.getText().toString(),getDateFromDatePicker(datepicker).toString(),notes.getText().toString(),whereArgs);
							Toast.makeText(EditSurgeries.this,
											EditSurgeries.this.getResources().getString(
													R.string.updated), Toast.LENGTH_SHORT)
											.show();
							Intent returnIntent = new Intent();
					        returnIntent.putExtra("result","surgeries");
					        setResult(RESULT_OK,returnIntent);        
					        finish();
						}
					}
					else
					{
					// Same duplicate check as the Other branch, but keyed on the surgery spinner's
					// selected name instead of the free text.
					Cursor cursor = db.getValues("select * from surgery where uid= ? and subcategory= ?", new String[]{String.valueOf(MainActivity.loggedIn), surgerySpinner.getSelectedItem().toString()});
					int c=cursor.getCount();
					boolean exists = false;
					if (c > 0)
					{	
						List<String> list = new ArrayList<String>();
						while (cursor.moveToNext()) 
						{
							if (cursor.getInt(0) != FacebookSlider.surgeries_list.get(pos).getPid())
								list.add(cursor.getString(4));
						}
						for (int i = 0; i < list.size(); i++)
						{
							String date_saved=list.get(i);
							int day = Integer.parseInt(date_saved.substring(8, 10));
						int  year = Integer.parseInt(date_saved.substring(Math.max(0, date_saved.length() -4)));
						String month = date_saved.substring(4,7);
						int month_code = Integer.parseInt(getMonthInt(month));

						int dayPicker = datepicker.getDayOfMonth();
						int monthPicker = datepicker.getMonth();
						int yearPicker = datepicker.getYear();
						//  Format in which you want to make date from DatePiker
						SimpleDateFormat sdfPicker = new SimpleDateFormat("dd-MM-yyyy");

						String formatedDate =  sdfPicker.format(new Date(yearPicker - 1900,
								monthPicker, dayPicker));
						// Store format in which you want to play with saved date from database
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						String formatedDateSaved = sdf.format(new Date(year - 1900,
								month_code, day));
						

						if(formatedDateSaved.equalsIgnoreCase(formatedDate))
						{
							exists = true;
							Toast.makeText(EditSurgeries.this, "Cant add same Surgery on same day", Toast.LENGTH_LONG).show();
						}
					}
					}
					if (!exists)
					{
						cursor = db.getValues("Select * from surgery ");
						String where = "uid= ? and s_id= ?";
						String[] whereArgs = {String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.surgeries_list.get(pos).getPid())};
						// Same update as the Other branch, but the subcategory comes from the
						// surgery spinner. The date is written as Date.toString text, the form
						// that onCreate and the duplicate check parse back by character position.
						db.updateSurgery(where,categorySpinner.getSelectedItem().toString(),surgerySpinner.getSelectedItem().toString(),getDateFromDatePicker(datepicker).toString(),notes.getText().toString(),whereArgs);
						Toast.makeText(EditSurgeries.this,
										EditSurgeries.this.getResources().getString(
												R.string.updated), Toast.LENGTH_SHORT)
										.show();
						Intent returnIntent = new Intent();
				        returnIntent.putExtra("result","surgeries");
				        setResult(RESULT_OK,returnIntent);        
				        finish();
					}
					}			
				}catch(Exception e)
				{
					// Any failure, including date text that doesn't parse, is logged; the
					// connection is then closed and the screen stays open.
					e.printStackTrace();
				    db.closeConnection();
				}
				
			}
		});
	}
	/**
	 * Back replies exactly as Cancel does, with RESULT_OK and result "surgeries", and writes
	 * nothing.
	 */
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "surgeries");
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	/**
	 * Builds a Date from the picker's day, month and year. Calendar.set leaves hour, minute and
	 * second at the current time of day, so only the date part comes from the picker.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker) {
	    int day = datePicker.getDayOfMonth();
	    int month = datePicker.getMonth();
	    int year =  datePicker.getYear();

	    Calendar calendar = Calendar.getInstance();
	    calendar.set(year, month, day);

	    return calendar.getTime();
	}

	/**
	 * Maps a three-letter month abbreviation, in any letter case, to its zero-based number as a
	 * two-digit string, such as "Mar" to "02", which callers parse with Integer.parseInt. Any
	 * other text gives "-1".
	 */
	private String getMonthInt(String month)
	{
		return month.equalsIgnoreCase(
				"JAN") ? "00" : month.equalsIgnoreCase("FEB") ? "01" :
											month.equalsIgnoreCase("MAR") ? "02" :
											month.equalsIgnoreCase("APR") ? "03" :
											month.equalsIgnoreCase("MAY") ? "04" :
											month.equalsIgnoreCase("JUN") ? "05" :
											month.equalsIgnoreCase("JUL") ? "06" :
											month.equalsIgnoreCase("AUG") ? "07" :
											month.equalsIgnoreCase("SEP") ? "08" :
											month.equalsIgnoreCase("OCT") ? "09" :
											month.equalsIgnoreCase("NOV") ? "10" :
											month.equalsIgnoreCase("DEC") ? "11" :
											"-1";
	}
	/**
	 * Fills the surgery spinner with column 1 of the surgeries_list rows whose c_id is the
	 * category position plus one, so position 0 reads c_id 1. It selects the record's stored
	 * subcategory; if that name isn't listed, getPosition gives -1 and Math.max turns it into the
	 * first entry. Errors are ignored.
	 */
	void setSurgerySpinner(int position)
	{
		try {
			Cursor cursor = db
					.getValues("select * from surgeries_list where c_id= ? ",new String[]{String.valueOf(position+1)});
			
			if (cursor != null && cursor.getColumnCount() > 0) 
			{
				ArrayList<String> list = new ArrayList<String>();
				while (cursor.moveToNext()) 
				{
					list.add(cursor.getString(1));
				}

				ArrayAdapter<String> adp1 = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.my_spinner,
						list);
				surgerySpinner
						.setAdapter(adp1);
				surgerySpinner.setSelection(Math.max(0, adp1.getPosition(FacebookSlider.surgeries_list.get(pos).getSubcategory())));
			}
		} catch (Exception e) 
		{
			
		}
	}
	/**
	 * Rebuilds cat and the category spinner from column 1 of category_surgery in query order, then
	 * selects the record's stored category by name. The position-based rules elsewhere, 15 for
	 * Other and c_id as position plus one, depend on this row order.
	 */
	void setSpinner()
	{
		try {
			Cursor cursor = db.getValues("Select * from category_surgery");
			cat = new ArrayList<Category>();
			if (cursor != null && cursor.getColumnCount() > 0) {

				while (cursor.moveToNext()) {
					Category category = new Category();
					category.setCategory_name(cursor.getString(1));
					cat.add(category);
				}
			}

			List<String> list = new ArrayList<String>();
			for (int i = 0; i < cat.size(); i++)
				list.add(cat.get(i).getCategory_name());

			// Creating adapter for spinner
			ArrayAdapter<String> adp1 = new ArrayAdapter<String>(
					getApplicationContext(),
					R.layout.my_spinner,
					list);
			categorySpinner.setAdapter(adp1);
			categorySpinner.setSelection(adp1.getPosition(FacebookSlider.surgeries_list.get(pos).getCategory()));
			// The listener is attached on a later pass of the message loop, after the adapter
			// above is set. From then on, every category change reloads the surgery spinner and
			// shows it, or the free-text field for Other.
			categorySpinner.post(new Runnable()
			{
				@Override
			    public void run()
			    {
			        categorySpinner
			                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			                {
			                    @Override
			                    public void onItemSelected(
			                            AdapterView<?> parent, View view,
			                            int position, long id)
			                    {
			                        // Reloads the surgery list for the new category, again
			                        // selecting the record's stored subcategory or falling back to
			                        // the first entry.
			                        setSurgerySpinner(position);
			                        // position 15 is the free-text "other" category
			                        if(position==15){
			                        	surgerySpinner.setVisibility(View.GONE);
			                        	subCategoryOther.setVisibility(View.VISIBLE);
			                        }else{
			                        	surgerySpinner.setVisibility(View.VISIBLE);
			                        	subCategoryOther.setVisibility(View.GONE);
			                        }
	
			                    }
	
			                    @Override
			                    public void onNothingSelected(AdapterView<?> parent)
			                    {

			                    }
			                });
			    }
		
			});
				
		} catch (Exception e) {
		}
	}
}

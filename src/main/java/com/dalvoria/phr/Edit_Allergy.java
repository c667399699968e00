/*
 * Shows one stored allergy record read-only, and lets the user edit it, save the changes or delete
 * it. The record is picked by the "pos" extra, which indexes FacebookSlider.allergiesList, and
 * that entry's getPid() is the a_id used in every query, update and delete. onCreate fills the
 * widgets from allergy_subcategory and wires four buttons. Edit calls setSpinner, which attaches a
 * category listener that drives setAllergySpinner. Save, delete, cancel and back all finish with
 * RESULT_OK and a "result" extra of "allergies".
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.model.Category;
import com.dalvoria.db.PHRDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Edit_Allergy extends Activity {
	Spinner categorySpinner;
	Spinner subCategorySpinner;
	TextView heading,subcatheading;
	Button save, cancel,edit,delete;
	EditText reaction,subCategoryOther;
	EditText treatment;
	Cursor cursor;
	Cursor cur;
	List<Category> cat;

	
	/**
	 * Index of the record in FacebookSlider.allergiesList; it stays 0 when the intent carries no
	 * extras, and the category listener's own pos never changes it.
	 */
	int pos;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_allergy);
		Intent iin = getIntent();
		Bundle b = iin.getExtras();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (b != null) {
						
			// Unboxing throws if extras exist but contain no "pos" entry.
			pos = (Integer) b.get("pos");
		
		}
				
		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		subCategorySpinner = (Spinner) findViewById(R.id.spinner2);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		reaction = (EditText) findViewById(R.id.reaction);		
		subCategoryOther = (EditText) findViewById(R.id.subCategoryOther); 
		
		treatment = (EditText) findViewById(R.id.treatment);		
		heading=(TextView)findViewById(R.id.txtTitle);
		
		edit = (Button) findViewById(R.id.edit);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		subcatheading=(TextView)findViewById(R.id.subcatheading);
		delete=(Button)findViewById(R.id.delete);
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		heading.setText("Allergies Details");
		// Inputs start disabled so the record stays read-only until Edit enables them.
		categorySpinner.setEnabled(false);
		subCategorySpinner.setEnabled(false);		
		treatment.setEnabled(false);
		reaction.setEnabled(false);
		
		db = new PHRDb(getApplicationContext());  
		db.openConnection();
		
		// Columns 2 to 5 of these rows are read below as category, subcategory, reaction text and
		// treatment text.
		Cursor cursor=db.getValues("select * from allergy_subcategory where a_id= ?",new String[]{String.valueOf(FacebookSlider.allergiesList.get(pos).getPid())});
		
		final List<String> categoryNames = new ArrayList<String>();
		final List<String> subCategoryNames = new ArrayList<String>();
		
		
		
		if(cursor!=null)
		{
		
			while(cursor.moveToNext())
			{
				try{
					categoryNames.add(cursor.getString(2));
					// The adapter is rebuilt for each row over the growing categoryNames list, so
					// the category spinner lists every category read so far.
					ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, categoryNames);
					categorySpinner.setAdapter(adp1);			
														
					subCategoryNames.add(cursor.getString(3));
					// Subcategory widgets follow the category: "other" shows the free-text field
					// holding column 3, "No Known Allergy" hides all of them, and any other
					// category fills the spinner with the collected subcategory names.
					if(cursor.getString(2).equalsIgnoreCase("other"))
					{
						subCategoryOther.setText(cursor.getString(3));
						subCategoryOther.setVisibility(View.VISIBLE);
						subcatheading.setVisibility(View.GONE);
						subCategorySpinner.setVisibility(View.GONE);	
					}
					else if(cursor.getString(2).equalsIgnoreCase("No Known Allergy"))
					{
						subCategoryOther.setVisibility(View.GONE);
						subcatheading.setVisibility(View.GONE);
						subCategorySpinner.setVisibility(View.GONE);	
					}
					else
					{
						ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, subCategoryNames);
						adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						subCategorySpinner.setAdapter(adp2);
						subCategorySpinner.setVisibility(View.VISIBLE);
						subcatheading.setVisibility(View.VISIBLE);
						subCategoryOther.setVisibility(View.GONE);
					}
					
								
					String note=cursor.getString(4);
			
					// Reaction and treatment are overwritten for each row, so the text from the
					// last row read stays on screen.
					reaction.setText(note);
					treatment.setText(cursor.getString(5));
					
									
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			if(cursor!=null)
			{
					
				// This inner loop advances the same cursor to its end, so the outer loop body runs
				// for the first row only and any later rows are handled here instead.
				while(cursor.moveToNext())
				{
					if(cursor.getString(2).equalsIgnoreCase("other"))
					{
						subCategoryOther.setVisibility(View.VISIBLE);
						subCategorySpinner.setVisibility(View.GONE);	
						String subcategory = cursor.getString(3); 
						subCategoryOther.setText(subcategory);
						
												
						
					}
					else{
						
						List<String> subCategories = new ArrayList<String>();
						try
						{
							subCategories.add(cursor.getString(3));
							
							ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, subCategories);
							subCategorySpinner.setAdapter(adp1);
							subCategorySpinner.setVisibility(View.VISIBLE);
							subCategoryOther.setVisibility(View.GONE);
							
						
						} catch (Exception ex){}
					}
				}
			}
				
		}}
		
		// The allergiesList adapter set here is replaced at once by setSpinner, which loads
		// R.array.allergy_category and selects the record's category. After that the inputs are
		// unlocked, and Save replaces Edit and Delete.
		edit.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
												
				ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, getResources().getStringArray(R.array.allergiesList));
				categorySpinner.setAdapter(adp1);
				setSpinner();
				categorySpinner.setEnabled(true);
				subCategorySpinner.setEnabled(true);
				treatment.setEnabled(true);
				reaction.setEnabled(true);
				subCategoryOther.setEnabled(true);
				edit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);


				
				
				
			}
		});

		// Cancel returns the same result as back, save and delete, so the caller handles every
		// exit the same way.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent returnIntent=new Intent();
				returnIntent.putExtra("result", "allergies");
				setResult(RESULT_OK,returnIntent);
				finish();
				
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(Edit_Allergy.this);
				builder.setCancelable(true);
				builder.setTitle("Are you sure you want to delete?");
				builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// A new PHRDb replaces the field opened in onCreate;
								// closeConnection is reached only in the catch block.
								db = new PHRDb(getApplicationContext());  
								db.openConnection();
								try{

								cur=db.getValues("Select * from allergy_subcategory ");

								String whereClause = "uid= ? and a_id= ?";
							    String[] whereArgs = { String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.allergiesList.get(pos).getPid())} ;						   	
											    
							    // Only rows that match both the logged-in uid and this record's
							    // a_id are targeted; pos+1 is passed as the first argument.
							    db.deleteOneRecord(pos+1,"allergy_subcategory",whereArgs,whereClause);
								
								Intent returnIntent=new Intent();
								returnIntent.putExtra("result", "allergies");
								setResult(RESULT_OK,returnIntent);
								finish();
							}
								
								catch(Exception e)
								{									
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

		save.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				// Index 3 of the category list is handled as the free-text category: the
				// subcategory comes from subCategoryOther and must not be empty. For example,
				// choosing index 3 with the text field empty shows the mandatory-fields dialog and
				// writes nothing.
				if (categorySpinner.getSelectedItemPosition() == 3){
				
				if (!categorySpinner.getSelectedItem().toString().equals("") && !subCategoryOther.getText().toString().equals("")&&
						 !reaction.getText().toString().equals("") ) {

				
						db.getValues("Select * from allergy_subcategory ");
						
						String whereClause = "uid= ? and a_id= ?";
					    String[] whereArgs = { String.valueOf(MainActivity.loggedIn), String.valueOf(FacebookSlider.allergiesList.get(pos).getPid())} ;						   	
						
										
						
						// Writes category, free-text subcategory, reaction and treatment to the
						// rows that match the logged-in uid and this record's a_id.
						db.updateAllergy(whereClause,categorySpinner.getSelectedItem().toString(),
								(subCategoryOther.getText().toString()),
								reaction.getText().toString(),treatment.getText().toString(), whereArgs);

						Toast.makeText(Edit_Allergy.this,
								getResources().getString(R.string.updated),
								Toast.LENGTH_SHORT).show();
					Intent returnIntent=new Intent();
					returnIntent.putExtra("result", "allergies");
					setResult(RESULT_OK,returnIntent);
						finish();
				}else
				{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Edit_Allergy.this);
					builder.setCancelable(true);
					builder.setTitle("Fields with Yellow Background are Mandatory");
					builder.setInverseBackgroundForced(true);

					builder.setPositiveButton("Yes",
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
				
				// Ends the click here so the spinner-based path below never runs for index 3.
				return;}
				
				
				
				
				
				// Treatment is optional; only category and reaction are checked.
				if (!categorySpinner.getSelectedItem().toString().equals("") &&
						 !reaction.getText().toString().equals("") ) {
					

					
					try{
						db.getValues("Select * from allergy_subcategory ");

						String whereClause = "uid= ? and a_id= ?";
					    String[] whereArgs = { String.valueOf(MainActivity.loggedIn), String.valueOf(FacebookSlider.allergiesList.get(pos).getPid())} ;						   	
									    
					    // If the subcategory spinner has no adapter, for example when it was
					    // hidden for "No Known Allergy", getSelectedItem returns null and toString
					    // throws. The catch below then logs the error, closes the connection and
					    // leaves the screen open.
					    db.updateAllergy(whereClause,categorySpinner.getSelectedItem().toString(),
								subCategorySpinner.getSelectedItem().toString(),
								reaction.getText().toString(),treatment.getText().toString(), whereArgs);	

						Intent returnIntent=new Intent();
						returnIntent.putExtra("result", "allergies");
						setResult(RESULT_OK,returnIntent);
						finish();
						
						
					}				
						catch(Exception e)
					{
							e.printStackTrace();
							db.closeConnection();
					}
								
						
				}
				else{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Edit_Allergy.this);
					builder.setCancelable(true);
					builder.setTitle("Fields with Yellow Background are Mandatory");
					builder.setInverseBackgroundForced(true);

					builder.setPositiveButton("Yes",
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

			}
			
		});

	}

	/**
	 * Back returns the same result as Cancel instead of a plain finish.
	 */
	public void onBackPressed(){
	
		Intent returnIntent=new Intent();
		returnIntent.putExtra("result", "allergies");
		setResult(RESULT_OK,returnIntent);
		finish();
		
	}
	
	
	/**
	 * DatePicker months are 0-based like Calendar's, so the values go straight into Calendar.set;
	 * for example, 5 March gives month 2. Hour, minute and second keep the current time from
	 * getInstance.
	 */
	public static java.util.Date getDateFromDatePicker(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime();
	}

	
	PHRDb db;

	/**
	 * Matches three-letter month names in any case and returns 0-based Calendar months, so "Mar"
	 * gives 2 and anything unmatched gives -1. The literals 00 to 07 are octal, but they equal
	 * decimal 0 to 7.
	 */
	private int getMonthInt(String month) {
		if (month.equalsIgnoreCase("JAN")) {
			return 00;
		} else if (month.equalsIgnoreCase("FEB")) {
			return 01;
		} else if (month.equalsIgnoreCase("MAR")) {
			return 02;
		} else if (month.equalsIgnoreCase("APR")) {
			return 03;
		} else if (month.equalsIgnoreCase("MAY")) {
			return 04;
		} else if (month.equalsIgnoreCase("JUN")) {
			return 05;
		} else if (month.equalsIgnoreCase("JUL")) {
			return 06;
		} else if (month.equalsIgnoreCase("AUG")) {
			return 07;
		} else if (month.equalsIgnoreCase("SEP")) {
			return 8;
		} else if (month.equalsIgnoreCase("OCT")) {
			return 9;
		} else if (month.equalsIgnoreCase("NOV")) {
			return 10;
		} else if (month.equalsIgnoreCase("DEC")) {
			return 11;
		} else {
			return -1;
		}
	}

	
	void setSurgerySpinner(int position)
	{
		  try { 
	    	 // The category index is shifted by one to match c_id; position 0 queries c_id "1".
	    	 // Column 1 of each row becomes a spinner entry, and an exception leaves the current
	    	 // adapter in place.
	    	 cursor = db.getValues("select * from surgeries_list where c_id= ? ",new String[]{String.valueOf(position +1)});
	
	    	  if(cursor!=null && cursor.getColumnCount() >0)
	    	  {
	    		  
	    		  ArrayList<String> list = new ArrayList<String>();
	    		  while(cursor.moveToNext())
	    		  {
	    			  list.add(cursor.getString(1));
	    		  }
	    		  
	    		
	    		  ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, list);
       	
	    		  subCategorySpinner.setAdapter(adp1);
    		
	    		  
	    	  }
    	  	}catch(Exception e){
    	  	}
		
		
	}
	
	void setSpinner()
	{
		
		  try { 
	    	 // Category names from category_allergy are collected into cat, but the spinner's
	    	 // entries come from the R.array.allergy_category resource.
	    	 cursor = db.getValues("Select * from category_allergy");
	    	  cat = new ArrayList<Category>();
	    	  if(cursor!=null && cursor.getColumnCount() >0)
	    	  {
	    		  while(cursor.moveToNext())
	    		  {
	    			  Category category = new Category();
	    			  category.setCategory_name(cursor.getString(1));
	    			  cat.add(category);
	    		  }
	    	  }
	    	 
	    	  String[] categories;
				
	    	  List<String> list = new ArrayList<String>();
	    	  for(int i = 0 ; i< cat.size() ; i++)
	    	  {
	    		  list.add(cat.get(i).getCategory_name());
	    	  }
	    	  categories=getApplicationContext().getResources().getStringArray(R.array.allergy_category);	    	 
	    	  ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, categories);


	    		 categorySpinner.setAdapter(adp1);
	    		 // Selects the entry whose text matches the record's stored category.
	    		 categorySpinner.setSelection(adp1.getPosition(FacebookSlider.allergiesList.get(pos).getCategory()));
    		 
	    		 // The listener is attached after layout so the initial selection does not trigger it
	    		 categorySpinner.post(new Runnable() {
	    			    public void run() {
	    			    	categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
	    	
	    			    	// This field shadows the activity's pos, so selections change only the
	    			    	// listener's copy and never the record index used by save and delete.
	    			    	int pos=0;
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				pos=arg2;
				
				
				// setAllergySpinner may hide the subcategory spinner, but the branch below then
				// sets its visibility again. For index 2 it is hidden and then shown again, still
				// holding its previous adapter. For index 3 it stays hidden and the free-text
				// field appears.
				setAllergySpinner(arg2);
				
				if(pos==3)
				 {
					subCategorySpinner.setVisibility(View.GONE);
					subCategoryOther.setVisibility(View.VISIBLE);
				 }
				else{
					subCategorySpinner.setVisibility(View.VISIBLE);
					subCategoryOther.setVisibility(View.GONE);
					
				}
			}

			@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
			
		}
	    				   
		});
	    			    		    
	    			    }
	    			});}catch(Exception e){
	    	  	}
		
	}
	
	
	void setAllergySpinner(int position)
	{
		  try { 
	    	
	    	  String[] foods;
				
	    	  String[] beverages;
	    	  foods=getApplicationContext().getResources().getStringArray(R.array.allergy_food);	 
	    	  beverages=getApplicationContext().getResources().getStringArray(R.array.allergy_beverages);	 
	    	   
	    		  // Index 0 loads the food list and index 1 the beverage list. Indexes 2 and 3
	    		  // only hide the spinner and leave its adapter unchanged.
	    		  if(position==0)
	    		  {
    		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, foods);
	    		 subCategorySpinner.setAdapter(adp1);
    		 
	    		  }
	    		  else if(position==1)
	    		  {
    			  ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, beverages);
	    		  subCategorySpinner.setAdapter(adp1);
	    		  }
	    		  else if(position==2)
	    		  {
	    			  subCategorySpinner.setVisibility(View.GONE);
	    		  }
	    		  else if(position==3)
	    		  {
	    			  subCategorySpinner.setVisibility(View.GONE);
	    			  
	    		  }
	    	  
	    		  }catch(Exception e){
    	  	}
		
	}
}

/*
 * Shows one saved insurance entry read-only, and lets the user edit and save its fields, delete
 * it, or leave. The "pos" extra indexes FacebookSlider.insurance_details. That entry fills the
 * form and gives the i_id that, together with MainActivity.loggedIn, forms the update and delete
 * conditions. Edit enables the fields and swaps the type spinner to two fixed choices. Save checks
 * four required fields, writes every field through PHRDb.updateInsurance and closes the screen,
 * and Save, Delete and Cancel each reply RESULT_OK with result=insurance.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

import java.util.ArrayList;
import java.util.List;

public class EditInsurance extends Activity {
	Spinner type;
	EditText name, company, phone, fax, policy, identification, memberid, group;
	Button save,delete,edit,cancel;
/**
 * Index into FacebookSlider.insurance_details; it stays 0 when the intent has no extras.
 */
int pos;
PHRDb db;
TextView heading;
Cursor cur;

/**
 * Holds only the saved type, so the spinner shows that single value while the screen is in view
 * mode.
 */
List<String> savedType = new ArrayList<String>();
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.add_insurance);
	Intent iin = getIntent();

	getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	Bundle b = iin.getExtras();
	if (b != null) {
		pos=(Integer) b.get("pos");
	}
	
	name = (EditText) findViewById(R.id.name);
	company = (EditText) findViewById(R.id.incCompany);
	phone = (EditText) findViewById(R.id.phoneInsured);
	type = (Spinner) findViewById(R.id.companytype);
	fax = (EditText) findViewById(R.id.fax);
	policy = (EditText) findViewById(R.id.policy);
	group = (EditText) findViewById(R.id.group);
	identification = (EditText) findViewById(R.id.identification);
	memberid = (EditText) findViewById(R.id.memberID);
	edit = (Button) findViewById(R.id.edit);
	save = (Button) findViewById(R.id.save);
	cancel = (Button) findViewById(R.id.cancel);
	delete = (Button) findViewById(R.id.delete);
	heading=(TextView) findViewById(R.id.txtTitle);
	delete.setVisibility(View.VISIBLE);
	save.setVisibility(View.GONE);
	cancel.setVisibility(View.VISIBLE);
	edit.setVisibility(View.VISIBLE);
	heading.setText("Insurance Details");
	//------------SET VALUES-------------------
	name.setEnabled(false);
	company.setEnabled(false);
	type.setEnabled(false);
	phone.setEnabled(false);
	fax.setEnabled(false);
	policy.setEnabled(false);
	group.setEnabled(false);
	identification.setEnabled(false);
	memberid.setEnabled(false);
	// The form is filled from the in-memory entry, not from a database read.
	name.setText(FacebookSlider.insurance_details.get(pos).getName());
	company.setText(FacebookSlider.insurance_details.get(pos).getCompany());
	phone.setText(FacebookSlider.insurance_details.get(pos).getPhone());
	fax.setText(FacebookSlider.insurance_details.get(pos).getFax());
	savedType.add(FacebookSlider.insurance_details.get(pos).getType());
	ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner, savedType);
	type.setAdapter(adp1);
	policy.setText(FacebookSlider.insurance_details.get(pos).getPolicy());
	group.setText(FacebookSlider.insurance_details.get(pos).getGroup());
	identification.setText(FacebookSlider.insurance_details.get(pos).getIdentification());
	memberid.setText(FacebookSlider.insurance_details.get(pos).getMemberid());
	edit.setOnClickListener(new View.OnClickListener() {
	public void onClick(View v) {
		name.setEnabled(true);
		// A new list, so savedType keeps only the saved type.
		List<String> types = new ArrayList<String>(); 
		
		// Edit mode offers the two fixed types, with the saved one selected.
		types.add("Primary");
		
			types.add("Secondary");
		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getApplicationContext(),R.layout.my_spinner, types);
		type.setAdapter(adp1);
		// If the saved type is neither of the two choices, getPosition returns -1.
		type.setSelection(adp1.getPosition(FacebookSlider.insurance_details.get(pos).getType()));
		company.setEnabled(true);
		phone.setEnabled(true);
		fax.setEnabled(true);
		policy.setEnabled(true);
		type.setEnabled(true);
		group.setEnabled(true);
		identification.setEnabled(true);
		memberid.setEnabled(true);
		edit.setVisibility(View.GONE);
		save.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		delete.setVisibility(View.GONE);
	}
	});

	save.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	// Each Save opens a new connection, which is closed after the write or in the catch.
	db = new PHRDb(getApplicationContext());
	db.openConnection();
	
	// Name, company, phone and policy are required, while fax, group, identification and member id
	// may be blank.
	if(!name.getText().toString().equals("")&&!company.getText().toString().equals("")&&!phone.getText().toString().equals("")&&!policy.getText().toString().equals("")){
		try {
			cur = db.getValues("Select * from insurance ");
			// Limits the update to the logged-in user's row with this entry's i_id.
			String where = "uid= ? and i_id= ?";
			String selectArgs[] = {String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.insurance_details.get(pos)
									.getI_id())};					
			// Writes all nine values, with the type taken from the spinner's selected item.
			db.updateInsurance(where, name.getText().toString(), company.getText().toString(), phone.getText().toString(),
					fax.getText().toString(), policy.getText().toString(),group.getText().toString(),identification.getText().toString(),memberid.getText().toString(),
												type.getSelectedItem().toString(), selectArgs);
			Toast.makeText(EditInsurance.this,
					getResources().getString(
							R.string.updated),
					Toast.LENGTH_SHORT).show();					
		} catch (Exception e) {
			e.printStackTrace();
			db.closeConnection();
		}
		// These steps follow the try, so the screen closes with RESULT_OK even when the update
		// threw.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "insurance");
		setResult(RESULT_OK, returnIntent);
		finish();
		delete.setVisibility(View.GONE);
		db.closeConnection();
	} else {
		// Shown only when a required field is empty; the screen stays open for correction.
		AlertDialog.Builder builder = new AlertDialog.Builder(EditInsurance.this);

		builder.setCancelable(true);
		builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	}
	});
	// Cancel leaves without writing, replying the same as a save.
	cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", "insurance");
			setResult(RESULT_OK, returnIntent);
			finish();	
		}
		});
	
	delete.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Deleting needs a second confirmation, and No only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(EditInsurance.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
					builder.setInverseBackgroundForced(true);
					
					builder.setPositiveButton("Yes",  new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
						dialog.dismiss();
						// Delete opens its own connection, since Save may never have run.
						db = new PHRDb(getApplicationContext());
		    			db.openConnection();
						try {
							cur = db.getValues("Select * from insurance ");
							String where = "uid= ? and i_id= ?";
							String selectArgs[] = {String.valueOf(MainActivity.loggedIn),
													String.valueOf(FacebookSlider.insurance_details.get(pos).getI_id())};						
							// Removes the entry by its i_id under the same uid and i_id condition
							// that Save uses, then closes the screen.
							db.deleteOneRecord(FacebookSlider.insurance_details.get(pos).getI_id(),"insurance",selectArgs,where);
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result", "insurance");
							setResult(RESULT_OK, returnIntent);
							finish();
							}					
							
						catch (Exception e) {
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
}

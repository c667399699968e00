/*
 * Shows one emergency contact, picked by the "pos" extra as an index into
 * FacebookSlider.emergencyDetails, with its fields read-only at first. Edit unlocks the fields and
 * swaps the buttons. Save requires a name and a mobile number, then updates the database row that
 * matches the logged-in user id and the contact's p_id. Delete asks for confirmation, then removes
 * that same row. Save, Cancel and Delete all finish with RESULT_OK and the extra "result" set to
 * "emergency", so the calling screen knows which section to reload.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

public class EditEmergencyContacts extends Activity {
	/**
	 * Index into FacebookSlider.emergencyDetails. Because it is static, one value is shared by all
	 * instances, and a launch with no extras keeps the index from the previous launch.
	 */
	static int pos=0;
	EditText name,relationship,workphone,homephone,mobilephone;
	TextView heading;
	Button edit,save,cancel,delete;
	PHRDb db;
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_emergency_contacts);
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The extra must be an Integer. If the bundle exists but has no "pos", the null
			// unboxing throws a NullPointerException.
			pos = (Integer) extras.get("pos");
		}
		name=(EditText)findViewById(R.id.name);
		relationship=(EditText)findViewById(R.id.relationship);
		workphone=(EditText)findViewById(R.id.workphone);
		homephone=(EditText)findViewById(R.id.homephone);
		mobilephone=(EditText)findViewById(R.id.mobilephone);
		heading=(TextView)findViewById(R.id.txtTitle);
		edit=(Button)findViewById(R.id.edit);
		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);
		delete=(Button)findViewById(R.id.delete);
		
		// View mode: Edit, Delete and Cancel are shown and Save is hidden. Save only appears after
		// Edit is pressed.
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		heading.setText("emergency Details");

		name.setEnabled(false);
		relationship.setEnabled(false);
		workphone.setEnabled(false);
		homephone.setEnabled(false);
		mobilephone.setEnabled(false);
		// The fields are filled from the in-memory list, not from the database, so pos must be
		// within that list's bounds.
		name.setText(FacebookSlider.emergencyDetails.get(pos).getName());
		relationship.setText(FacebookSlider.emergencyDetails.get(pos).getRelationship());
		workphone.setText(FacebookSlider.emergencyDetails.get(pos).getWorkphone());
		homephone.setText(FacebookSlider.emergencyDetails.get(pos).getHomephone());
		mobilephone.setText(FacebookSlider.emergencyDetails.get(pos).getMobilephone());

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode unlocks every field and hides Delete, so a contact cannot be deleted
				// while it is being edited.
				name.setEnabled(true);
				relationship.setEnabled(true);
				workphone.setEnabled(true);
				homephone.setEnabled(true);
				mobilephone.setEnabled(true);
				edit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				db = new PHRDb(getApplicationContext()); 
				db.openConnection();
				// Name and mobile phone are mandatory. If either is blank, a dialog is shown and
				// the connection is closed without writing anything.
				if(name.getText().toString().equals("")||mobilephone.getText().toString().equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(EditEmergencyContacts.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					db.closeConnection();
				}
				else
				{
					try{
						cur = db.getValues("Select * from emergency ");
						// This clause selects the row by user id and the contact's p_id. The args
						// array must list values in the same order as the two placeholders.
						String where ="uid" +"= ? and p_id"+"= ?";
						String args[]=new String[]{String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.emergencyDetails.get(pos).getPid())};

						// The update writes all five text fields from the form, including any left
						// blank.
						db.updateEmergency(where,name.getText().toString(),relationship.getText().toString(),workphone.getText().toString(),homephone.getText().toString(),mobilephone.getText().toString(), args);	
						Toast.makeText(EditEmergencyContacts.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result","emergency");
						setResult(RESULT_OK, returnIntent);  
						finish();
					}
					catch (Exception e) {
						// On failure the error is only logged, and the activity stays open so the
						// user can retry or cancel.
						e.printStackTrace();
						db.closeConnection();
					}
					delete.setVisibility(View.GONE);
					db.closeConnection();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel returns the same result as a successful save, so the caller reloads the
				// list either way.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","emergency");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is deleted until the user presses Yes. "No" or a back press only
				// dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(EditEmergencyContacts.this);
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
							cur = db.getValues("Select * from emergency where uid=? and p_id= ?");
							String where ="uid" +"= ? and p_id"+"= ?";
							String args[]=new String[]{String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.emergencyDetails.get(pos).getPid())};

							// The delete is given the p_id, the table name and the same where/args
							// pair used by the update.
							db.deleteOneRecord(FacebookSlider.emergencyDetails.get(pos).getPid(),"emergency",args,where);
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result","emergency");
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
}

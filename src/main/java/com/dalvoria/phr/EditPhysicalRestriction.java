/*
 * Shows one physical restriction from FacebookSlider.prdetails. It reuses the add_restriction
 * layout with the title set to "Physical Restriction", and both fields stay locked until Edit is
 * clicked. Save needs both restriction and reason, updates the row through PHRDb.updateRestriction
 * and closes. Delete asks for confirmation, then removes the row from physical_restriction. Rows
 * are matched on MainActivity.loggedIn and the entry's pid, and closing returns RESULT_OK with
 * "result" set to "physicalrestrictions".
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

/*****************************************************
 * Activity for editing the Physical restriction details.
 *
 * Uses the add_restriction layout.
 *****************************************************/
public class EditPhysicalRestriction extends Activity {
	
	EditText restriction, reason;
	Button save, cancel ,edit, delete;
	TextView heading;
	PHRDb db;
	/**
	 * Being static, the index is shared across instances and starts at 0. It keeps the last value
	 * it was given when an intent has no extras.
	 */
	static int pos = 0;
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_restriction);

		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent iin = getIntent();
		Bundle b = iin.getExtras();

		if (b != null) {
			pos = (Integer) b.get("pos");
		}
		restriction = (EditText) findViewById(R.id.restriction);
		reason = (EditText) findViewById(R.id.reason);
		heading = (TextView) findViewById(R.id.txtTitle);
		edit = (Button) findViewById(R.id.edit);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);
		// Starts in view mode: Save is hidden, and Edit later swaps it in while hiding Delete.
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		// The title is set in code here, replacing the layout's own title text.
		heading.setText("Physical Restriction");

		//the fields stay disabled until the Edit button is clicked.
		restriction.setEnabled(false);
		reason.setEnabled(false);

		// Both fields are read from the prdetails entry at pos, which must exist in the list.
		restriction.setText(FacebookSlider.prdetails.get(pos).getRestricion());

		reason.setText(FacebookSlider.prdetails.get(pos).getReason());
		
		//allows the user to edit the details only on clicking the Edit button.
		edit.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				restriction.setEnabled(true);
				reason.setEnabled(true);
				edit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				db = new PHRDb(getApplicationContext());
				db.openConnection(); 
				// Both restriction and reason are mandatory on this screen.
				if((!restriction.getText().toString().equals("")) && (!reason.getText().toString().equals(""))){
					try{
						cur = db.getValues("Select * from physical_restriction ");

						String where = "uid= ? and p_id= ?";
						// Matching on the logged-in user and the entry's pid limits the update to
						// the row being shown.
						String[] whereArgs = {String.valueOf(MainActivity.loggedIn),String.valueOf((FacebookSlider.prdetails.get(pos).getPid()))};

						db.updateRestriction(where, restriction.getText().toString(), reason.getText().toString(), whereArgs);

						Toast.makeText(EditPhysicalRestriction.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();

						// The result and finish() sit inside the try, so if the update throws the
						// screen stays open and no result is set.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result","physicalrestrictions");
						EditPhysicalRestriction.this.setResult(RESULT_OK, returnIntent);
						finish();
						delete.setVisibility(View.GONE);
						db.closeConnection();
					} catch(Exception e){
						e.printStackTrace();
						db.closeConnection();
					}
				}
				else{
					// When validation fails, the dialog appears and the activity stays open for
					// correction.
					AlertDialog.Builder builder = new AlertDialog.Builder(EditPhysicalRestriction.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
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
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				// Cancel returns the same result code and extra as a successful save.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","physicalrestrictions");
				EditPhysicalRestriction.this.setResult(RESULT_OK, returnIntent);
				finish();
			} 
		}); 
		
		//deletes the details on getting the user confirmation.
		delete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditPhysicalRestriction.this);
				builder.setCancelable(true);
				builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// The connection is opened only after the user confirms with Yes.
						db = new PHRDb(getApplicationContext());
						db.openConnection();
						try {
							cur = db.getValues("Select * from physical_restriction where uid=? and p_id= ?");
							String where = "uid= ? and p_id= ?";
							String[] whereArgs = {String.valueOf(MainActivity.loggedIn),String.valueOf((FacebookSlider.prdetails.get(pos).getPid()))};

							// Removes the physical_restriction row that matches the logged-in uid
							// and this entry's pid.
							db.deleteOneRecord(FacebookSlider.prdetails.get(pos).getPid(),"physical_restriction", whereArgs, where);

							// A successful delete closes the screen with the same result as a
							// save.
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result","physicalrestrictions");
							EditPhysicalRestriction.this.setResult(RESULT_OK, returnIntent);
							finish();

						} catch (Exception e) {
							db.closeConnection();
							e.printStackTrace();
						}
					}

				});

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						// No only dismisses the dialog and leaves the record as it is.
						dialog.dismiss();
					}

				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}
}

/*
 * Shows one non-prescription medication from FacebookSlider.nonPrescriptionDetailsList as a locked
 * form that the Edit button unlocks, with Save, Cancel and Delete buttons. Save requires
 * medication and dose, writes all four fields through PHRDb.updateNonPrescription and closes. If
 * either required field is empty it shows a dialog and stays open. Delete asks for confirmation,
 * then removes the row from non_prescription through deleteOneRecord. Rows are keyed by
 * MainActivity.loggedIn and the entry's pid, and every closing path returns RESULT_OK with
 * "result" set to "nonprescription".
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

/**********************************************************
 * This class will be used to edit the non prescription details.
 *
 * Uses the edit_nonprescription layout.
 *************************************************************/

public class EditNonPrescription extends Activity {
	
	EditText medication, dose, frequency, reason;
	Button save, cancel, edit , delete;
	TextView heading;
	PHRDb db;
	/**
	 * Being static, the index is shared by all instances and starts at 0. An intent without extras
	 * reuses whatever index the previous launch left behind.
	 */
	static int pos = 0;
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nonprescription);
		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Intent iin = getIntent();
		Bundle b = iin.getExtras();

		if (b != null) {
			pos = (Integer) b.get("pos");
		}
		medication = (EditText) findViewById(R.id.medication);
		dose = (EditText) findViewById(R.id.dose);
		frequency = (EditText) findViewById(R.id.frequency);
		reason = (EditText) findViewById(R.id.reason);
		heading = (TextView) findViewById(R.id.txtTitle);
		edit = (Button) findViewById(R.id.edit);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);
		// Starts in view mode with Save hidden; the Edit handler swaps Save in and hides Edit and
		// Delete.
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		
		//the fields stay disabled until the Edit button is clicked.
		medication.setEnabled(false);
		dose.setEnabled(false);
		frequency.setEnabled(false);
		reason.setEnabled(false);

		// Each field is filled from the list entry at pos, so the list must hold that index or get
		// throws IndexOutOfBoundsException.
		medication.setText(FacebookSlider.nonPrescriptionDetailsList.get(pos)
				.getMedication());
		dose.setText(FacebookSlider.nonPrescriptionDetailsList.get(pos)
				.getDose());
		frequency.setText(FacebookSlider.nonPrescriptionDetailsList.get(pos)
				.getFrequency());
		reason.setText(FacebookSlider.nonPrescriptionDetailsList.get(pos)
				.getReason());

		//allows the user to edit the details only on clicking the Edit button.
		edit.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				medication.setEnabled(true);
				dose.setEnabled(true);
				frequency.setEnabled(true);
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
				try{
					cur = db.getValues("Select * from non_prescription ");
					// Matching on both the user id and the entry's pid limits the update to the
					// row being shown.
					String where = "uid= ? and p_id= ?";
					String[] whereArgs = {String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.nonPrescriptionDetailsList.get(pos).getPid())};

					// Only medication and dose are mandatory; frequency and reason may be empty
					// and are saved as empty strings.
					if(!medication.getText().toString().equals("") && !dose.getText().toString().equals(""))
					{
						db.updateNonPrescription(where, medication.getText().toString(), dose.getText().toString(), frequency.getText().toString(), reason.getText().toString(), whereArgs);

						Toast.makeText(EditNonPrescription.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(EditNonPrescription.this);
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
						// stay on the screen so the user can fill in the mandatory fields
						db.closeConnection();
						// Returning here skips the result-and-finish code below, so the screen
						// stays open behind the dialog.
						return;
					}}
				catch(Exception e){
					// The exception is only logged, and execution continues into the closing code
					// below.
					e.printStackTrace();
					db.closeConnection();
				}

				// Reached after a successful update or after an exception, so both cases close the
				// screen with RESULT_OK.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","nonprescription");
				EditNonPrescription.this.setResult(RESULT_OK, returnIntent);
				finish();
				delete.setVisibility(View.GONE);
				db.closeConnection();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View view) {
				// Cancel returns the same result code and extra as a save.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result","nonprescription");
				EditNonPrescription.this.setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
		//deletes the details on getting the user confirmation.
		delete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditNonPrescription.this);
				builder.setCancelable(true);
				builder.setTitle(Html
						.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The connection is opened only once the user has confirmed the
								// delete.
								db = new PHRDb(getApplicationContext());
								db.openConnection();
								try {
									cur = db.getValues("Select * from non_prescription where uid=? and p_id= ?");
									String where = "uid= ? and p_id= ?";
									String[] whereArgs = {String.valueOf(MainActivity.loggedIn),String.valueOf(FacebookSlider.nonPrescriptionDetailsList.get(pos).getPid())};

									// Removes the non_prescription row that matches the logged-in
									// uid and this entry's pid.
									db.deleteOneRecord(FacebookSlider.nonPrescriptionDetailsList.get(pos).getPid(),"non_prescription", whereArgs, where);
									Intent returnIntent = new Intent();
									returnIntent.putExtra("result","nonprescription");
									EditNonPrescription.this.setResult(RESULT_OK, returnIntent);
									finish();
									// finish() does not stop this handler, so the connection is
									// still closed after the activity is marked to finish.
									db.closeConnection();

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
								// No only dismisses the dialog and changes nothing.
								dialog.dismiss();
							}

						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
	}
}

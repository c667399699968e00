/*
 * Adds one medical history entry for the signed-in user. Condition, treatment and treating
 * physician are typed and the onset date is picked. The four values are inserted through PHRDb
 * under MainActivity.loggedIn. All three text fields must be non-empty before anything is written;
 * otherwise an alert is shown and the form stays open. Save and cancel both finish with RESULT_OK
 * and the tag medicalhistory.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

/**
 * Form for adding a medical history entry for the logged-in user, on the layout of
 * EditMedicalHistory. Save and cancel both return RESULT_OK tagged "medicalhistory".
 */
public class Add_MedicalHistory extends Activity {
	EditText condition, treatment, treatingPhysician;
	DatePicker date;
	Button save, cancel;
	PHRDb db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_medical_history);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		condition = (EditText) findViewById(R.id.condition);
		// This picker holds the onset date, read at save time through
		// EditMedicalHistory.getDateFromDatePicker.
		date = (DatePicker) findViewById(R.id.dateOfOnset);
		treatment = (EditText) findViewById(R.id.treatment);
		treatingPhysician = (EditText) findViewById(R.id.physicianMedical);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		save.setVisibility(View.VISIBLE);
		// Only save is offered when adding; the edit and delete buttons of the layout are hidden.
		findViewById(R.id.edit).setVisibility(View.GONE);
		findViewById(R.id.delete).setVisibility(View.GONE);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact empty string fails, so text made only of spaces counts as filled.
				if (condition.getText().toString().equals("")
						|| treatingPhysician.getText().toString().equals("")
						|| treatment.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalHistory.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					// A fresh PHRDb is built and opened for each save, and it is closed once the
					// row is inserted.
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					// The arguments are owner, condition, onset date text, treatment and
					// physician, in that order; the date string is the toString of the returned
					// date.
					db.insertValuesForMedicalHistory(MainActivity.loggedIn, condition.getText().toString(),
							EditMedicalHistory.getDateFromDatePicker(date).toString(),
							treatment.getText().toString(), treatingPhysician.getText().toString());
					db.closeConnection();
					Toast.makeText(Add_MedicalHistory.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "medicalhistory");
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "medicalhistory");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}

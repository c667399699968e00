/*
 * Collects one blood pressure reading from a form and inserts it through PHRDb as a row owned by
 * MainActivity.loggedIn, once the four text inputs are filled. The spinners supply arm, position
 * and weight unit as the text of their selected items. The date comes from
 * EditBloodPressureLog.getDateFromDatePicker and is stored as text. Both buttons end the activity
 * with the same result, so the caller can't tell a save from a cancel by the result alone.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

/**
 * Form for adding a blood pressure entry for the logged-in user, on the layout of
 * EditBloodPressureLog. Save and cancel both return RESULT_OK tagged "bloodpressure".
 */
public class AddBPLog extends Activity {
	Spinner arm, position, typeOfWeight;
	EditText systolic, diastolic, pulse, weight;
	DatePicker date;
	Button save, cancel;
	PHRDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bp_log);
		// Keeps the soft keyboard closed when the form opens, even though the form holds text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		arm = (Spinner) findViewById(R.id.arm);
		position = (Spinner) findViewById(R.id.position);
		typeOfWeight = (Spinner) findViewById(R.id.weight_measure);
		systolic = (EditText) findViewById(R.id.systolic);
		diastolic = (EditText) findViewById(R.id.diastolic);
		pulse = (EditText) findViewById(R.id.pulse);
		weight = (EditText) findViewById(R.id.weight);
		date = (DatePicker) findViewById(R.id.date);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		save.setVisibility(View.VISIBLE);
		// The layout also carries edit and delete buttons; in add mode only save is offered.
		findViewById(R.id.edit).setVisibility(View.GONE);
		findViewById(R.id.delete).setVisibility(View.GONE);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four text inputs are required, as in EditBloodPressureLog.
				if (pulse.getText().toString().equals("") || weight.getText().toString().equals("")
						|| systolic.getText().toString().equals("") || diastolic.getText().toString().equals("")) {
					// A field holding only spaces passes this check, since only the exact empty
					// string is refused.
					AlertDialog.Builder builder = new AlertDialog.Builder(AddBPLog.this);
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
					// A new connection is opened for each save and closed right after the insert,
					// so the activity holds none between clicks.
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					// All values go in as strings; the date is the toString text of what
					// getDateFromDatePicker returns.
					db.insertValuesBPLog(MainActivity.loggedIn, arm.getSelectedItem().toString(),
							position.getSelectedItem().toString(), systolic.getText().toString(),
							diastolic.getText().toString(), pulse.getText().toString(), weight.getText().toString(),
							typeOfWeight.getSelectedItem().toString(),
							EditBloodPressureLog.getDateFromDatePicker(date).toString());
					db.closeConnection();
					Toast.makeText(AddBPLog.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "bloodpressure");
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		// Cancel writes nothing but sends back the same RESULT_OK and tag as a save.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "bloodpressure");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}

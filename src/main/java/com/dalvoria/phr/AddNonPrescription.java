/*
 * Adds a non-prescription medication entry for the logged-in user. Save opens the database and
 * requires a medication and a dose. It then inserts all four fields with
 * insertValuesForNonPrescription and returns a "nonprescription" result before closing; if a
 * required field is missing it shows a dialog instead. Cancel returns the same result without
 * saving.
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
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

public class AddNonPrescription extends Activity {
	Button save;
	Button cancel;
	EditText medication;
	EditText dose;
	EditText frequency;
	EditText reason;
	PHRDb db;
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nonprescription);
		save = (Button) findViewById(R.id.save);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		cancel = (Button) findViewById(R.id.cancel);
		medication = (EditText) findViewById(R.id.medication);
		dose = (EditText) findViewById(R.id.dose);
		reason = (EditText) findViewById(R.id.reason);
		frequency = (EditText) findViewById(R.id.frequency);

		save.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				db = new PHRDb(getApplicationContext());
				db.openConnection();

				// A failing query or close is only logged, and the save continues.
				try {

					cur = db.getValues("Select * from non_prescription where uid= ? " , new String[]{String.valueOf(MainActivity.loggedIn)});
					cur.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Frequency and reason are optional, and a blank one is saved as an empty string.
				if (medication.getText().toString().equals("")
						|| dose.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddNonPrescription.this);
					builder.setCancelable(true);
					builder.setTitle(Html
							.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				} else {

					db.insertValuesForNonPrescription(
							MainActivity.loggedIn,medication.getText().toString(),
							dose.getText().toString(),
							frequency.getText().toString(),
							reason.getText().toString());

					Toast.makeText(AddNonPrescription.this,
							getResources().getString(R.string.saved),
							Toast.LENGTH_SHORT).show();
					// Cancel below uses the same code and tag, so the caller sees a save and a
					// cancel alike.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "nonprescription");
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				// Runs after either branch, because finish() does not end this handler. The
				// connection is therefore closed after the dialog as well as after an insert.
				db.closeConnection();
			}

		});

		cancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "nonprescription");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

	}
}

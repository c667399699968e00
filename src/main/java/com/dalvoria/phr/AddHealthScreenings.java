/*
 * Adds one health screening for the signed-in user. The spinner's selected screening, the picked
 * date and a typed finding are inserted through PHRDb, with MainActivity.loggedIn as owner. An
 * empty finding stops the save with an alert. Save and cancel end the activity the same way, with
 * RESULT_OK and the tag health_screenings.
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
 * Form for adding a health screening for the logged-in user, on the layout of
 * EditHealthScreenings. Save and cancel both return RESULT_OK tagged "health_screenings".
 */
public class AddHealthScreenings extends Activity {
	Spinner screenings;
	EditText finding;
	DatePicker date;
	Button save, cancel;
	PHRDb db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_health_screenings);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		screenings = (Spinner) findViewById(R.id.spinnerHealthScreenings);
		finding = (EditText) findViewById(R.id.finding);
		date = (DatePicker) findViewById(R.id.date);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		save.setVisibility(View.VISIBLE);
		// The layout's edit and delete buttons are hidden, leaving save as the only action.
		findViewById(R.id.edit).setVisibility(View.GONE);
		findViewById(R.id.delete).setVisibility(View.GONE);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The finding is the only mandatory field, as in EditHealthScreenings.
				if (finding.getText().toString().equals("")) {
					// The alert is cancelable and has only an OK button that dismisses it, so the
					// form keeps what was typed.
					AlertDialog.Builder builder = new AlertDialog.Builder(AddHealthScreenings.this);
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
					// The connection lives only for this insert: it is opened here and closed
					// right after.
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					// The arguments are owner, screening, date and finding, in that order; the
					// date is the toString text of the result of
					// EditHealthScreenings.getDateFromDatePicker.
					db.insertValuesHealth(MainActivity.loggedIn, screenings.getSelectedItem().toString(),
							EditHealthScreenings.getDateFromDatePicker(date).toString(), finding.getText().toString());
					db.closeConnection();
					Toast.makeText(AddHealthScreenings.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "health_screenings");
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		// Nothing is written on cancel, yet the result matches a save's.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "health_screenings");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}

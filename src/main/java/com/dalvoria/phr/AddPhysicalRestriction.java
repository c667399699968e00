/*
 * Adds a physical restriction and its reason for the logged-in user. Save requires both fields,
 * inserts them with insertValuesForRestriction, shows a saved toast and returns a
 * "physicalrestrictions" result. If a field is missing, a dialog appears and the form stays open.
 * Cancel returns the same result with RESULT_OK without saving.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

public class AddPhysicalRestriction extends Activity {
	EditText restriction;
	EditText reason;
	Button save;
	Button cancel;
	PHRDb db;
	Cursor cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_restriction);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		restriction = (EditText) findViewById(R.id.restriction);
		reason = (EditText) findViewById(R.id.reason);

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				db = new PHRDb(getApplicationContext());
				db.openConnection();

				// Only empty strings fail this check, so whitespace counts as input.
				if (restriction.getText().toString().equals("")
						|| reason.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddPhysicalRestriction.this);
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
					// An exception from this query is only logged, so the insert below still runs.
					try {
						cur = db.getValues("Select * from physical_restriction where uid= ? " , new String[]{String.valueOf(MainActivity.loggedIn)});
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					db.insertValuesForRestriction(MainActivity.loggedIn,restriction.getText().toString(), reason.getText().toString());

					Intent returnIntent = new Intent();
					Toast.makeText(AddPhysicalRestriction.this,
							getResources().getString(R.string.saved),
							Toast.LENGTH_SHORT).show();
					// Set before finish() so the caller receives the tag when this screen closes.
					returnIntent.putExtra("result", "physicalrestrictions");
					setResult(RESULT_OK, returnIntent);

					finish();
				}
			}

		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "physicalrestrictions");
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});

	}
}

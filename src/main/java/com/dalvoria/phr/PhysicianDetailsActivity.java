/*
 * Shows one stored physician read-only, lets the user edit or delete it, and closes back to the
 * caller. onCreate reads the index from the launching intent and fills the three fields from the
 * shared FacebookSlider.physician_details list. It then opens a PHRDb connection and fixes the row
 * key that both the update and the delete use: the logged-in user id and this physician's id. Edit
 * only switches the screen into its editable state. Save validates and writes, Delete asks for
 * confirmation first, and every exit goes through done().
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
import android.widget.EditText;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

/**
 * Shows one physician from FacebookSlider.physician_details at index pos. Fields are read-only
 * until Edit is pressed; Save updates the row and Delete removes it. Every way out returns
 * RESULT_OK with result "physician".
 */
public class PhysicianDetailsActivity extends Activity {
	/**
	 * Index into FacebookSlider.physician_details; it stays 0 when the intent carries no extras,
	 * so the first entry is shown.
	 */
	int pos;
	EditText pname, phone, exchange;
	Button edit, save, cancel, delete;
	PHRDb db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_physician);
		// Keeps the soft keyboard closed on entry, since every field starts disabled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extra must be an Integer: a missing key unboxes null and throws, and a value of
			// another type fails the cast.
			pos = (Integer) extras.get("pos");
		}
		pname = (EditText) findViewById(R.id.primaryCare);
		phone = (EditText) findViewById(R.id.phone);
		exchange = (EditText) findViewById(R.id.exchange);
		edit = (Button) findViewById(R.id.edit);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);

		// View mode: only Edit and Delete are offered, and nothing can be typed until Edit is
		// pressed.
		edit.setVisibility(View.VISIBLE);
		delete.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		pname.setEnabled(false);
		phone.setEnabled(false);
		exchange.setEnabled(false);
		pname.setText(FacebookSlider.physician_details.get(pos).getPname());
		phone.setText(FacebookSlider.physician_details.get(pos).getPhone());
		exchange.setText(FacebookSlider.physician_details.get(pos).getExchange());

		db = new PHRDb(getApplicationContext());
		db.openConnection();
		// Both the update and the delete select the row with these two placeholders, filled in
		// order from args: first the logged-in user, then this physician's id.
		final String where = "uid= ? and p_id= ?";
		// Built once here, so the key stays that of the entry shown when the screen opened.
		final String[] args = { String.valueOf(MainActivity.loggedIn),
				String.valueOf(FacebookSlider.physician_details.get(pos).getPid()) };

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode hides Edit and Delete, which leaves Save and Cancel as the only ways
				// out.
				pname.setEnabled(true);
				phone.setEnabled(true);
				exchange.setEnabled(true);
				edit.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name and phone are required, as when a physician is added.
				if (pname.getText().toString().equals("") || phone.getText().toString().equals("")) {
					// The dialog only informs; after Ok the screen stays in edit mode with the
					// typed text kept.
					AlertDialog.Builder builder = new AlertDialog.Builder(PhysicianDetailsActivity.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					// Exchange may be empty; the current text of all three fields goes to the row
					// chosen by where and args.
					db.update(where, pname.getText().toString(), phone.getText().toString(),
							exchange.getText().toString(), args);
					Toast.makeText(PhysicianDetailsActivity.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
					done();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PhysicianDetailsActivity.this);
				builder.setCancelable(true);
				builder.setTitle(Html.fromHtml("<font color='#000000'>Are you sure you want to delete?</font>"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Runs only after Yes; the record is removed before the toast shows and
						// done() closes the screen.
						db.deleteOneRecord(FacebookSlider.physician_details.get(pos).getPid(), "physician", args, where);
						Toast.makeText(PhysicianDetailsActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
						done();
					}
				});
				// No closes the dialog and leaves the screen in view mode with nothing changed.
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * setResult must come before finish() for the caller to receive RESULT_OK and the extra.
	 */
	void done() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "physician");
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}

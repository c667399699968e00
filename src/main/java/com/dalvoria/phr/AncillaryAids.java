/*
 * Adds one ancillary aid for the logged-in user. The value comes from the spinner, or from a
 * free-text field when the spinner sits at position 5. The item-selected listener records the
 * position in pos and shows or hides that field. The save handler later reads pos to choose which
 * value to validate, check against the user's existing rows and insert. A successful insert
 * returns RESULT_OK with "result" set to "ancillary_aids" and finishes; a duplicate or an empty
 * value keeps the activity open. The database connection lives from onCreate to onDestroy.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.model.AncillaryAidsDetails;
import com.dalvoria.db.PHRDb;

import java.util.List;

public class AncillaryAids extends Activity {
	Spinner ancillary_aidSpinner;
	Cursor cursor;
	PHRDb db;
	Button save;
	Button cancel;
	public static List<AncillaryAidsDetails> ancillaryaidsDetails;
	EditText subCategoryOther;
	/**
	 * Last spinner position reported by the item-selected listener, 0 until it first fires; save
	 * reads it to choose between the spinner value and the free-text field.
	 */
	int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_ancillaryaids);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ancillary_aidSpinner = (Spinner) findViewById(R.id.spinner);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		subCategoryOther = (EditText) findViewById(R.id.Other);
		// Opened once here and closed in onDestroy; every query and insert in the save handler
		// uses this connection.
		db = new PHRDb(getApplicationContext());
		db.openConnection();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns the same RESULT_OK and "result" extra as a successful save, so
				// the caller cannot tell the two apart from the result alone.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "ancillary_aids");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 5 is the spinner entry whose value comes from the free-text field
				// instead of the spinner text.
				if (pos == 5) {
					ancillary_aidSpinner.setVisibility(View.VISIBLE);
					subCategoryOther.setVisibility(View.VISIBLE);
					// An empty text shows the mandatory-field dialog; nothing is inserted and the
					// activity stays open.
					if (subCategoryOther.getText().toString().equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AncillaryAids.this);
						builder.setCancelable(true);
						builder.setTitle(Html
								.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();

					} else {
						// If the lookup or insert throws, the exception is caught and ignored, so
						// the activity stays open with no message.
						try {
							db.getValues("select * from ancillary_aids where uid=?",
									new String[] { String
											.valueOf(MainActivity.loggedIn) });
							// A row of the logged-in user whose ancillary_aid equals the name counts
							// as a duplicate. Nothing is inserted and the activity stays open.
							Cursor cur = db
									.getValues("Select * from ancillary_aids where ancillary_aid = ? and uid=?",
											new String[] { subCategoryOther
													.getText().toString(), String
													.valueOf(MainActivity.loggedIn) });
							if (cur.getCount() > 0) {
								Toast.makeText(AncillaryAids.this,
										"Ancillary Aids Already Exists",
										Toast.LENGTH_SHORT).show();

							} else {
								// The typed text is stored as entered under the logged-in user's
								// uid.
								db.insertValuesAncillaryAids(
										MainActivity.loggedIn,
										subCategoryOther.getText().toString());
								Intent returnIntent = new Intent();
								Toast.makeText(
										AncillaryAids.this,
										getResources().getString(R.string.saved),
										Toast.LENGTH_SHORT).show();
								returnIntent.putExtra("result",
										"ancillary_aids");
								setResult(RESULT_OK, returnIntent);
								finish();
							}
							cur.close();
						} catch (Exception e) {
						}
					}
				} else {
					// Any other position stores the spinner's own text, so the free-text field is
					// hidden again.
					subCategoryOther.setVisibility(View.GONE);
					ancillary_aidSpinner.setVisibility(View.VISIBLE);
					// A spinner entry with empty text counts as no choice and gets the same dialog
					// as an empty free-text field.
					if (ancillary_aidSpinner.getSelectedItem().toString()
							.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AncillaryAids.this);
						builder.setCancelable(true);
						builder.setTitle(Html
								.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
						builder.setInverseBackgroundForced(true);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						try {
							db.getValues("select * from ancillary_aids where uid=?",
									new String[] { String
											.valueOf(MainActivity.loggedIn) });
							// Same per-user duplicate check as the free-text branch, using the
							// selected spinner text.
							Cursor cur = db
									.getValues("Select * from ancillary_aids where ancillary_aid = ? and uid=?",
											new String[] { ancillary_aidSpinner
													.getSelectedItem()
													.toString(), String
													.valueOf(MainActivity.loggedIn) });
							if (cur.getCount() > 0) {
								Toast.makeText(AncillaryAids.this,
										"Ancillary Aid already exists",
										Toast.LENGTH_SHORT).show();
							} else {
								// Unlike the free-text branch, this path finishes without the
								// "saved" toast.
								db.insertValuesAncillaryAids(
										MainActivity.loggedIn,
										ancillary_aidSpinner.getSelectedItem()
												.toString());
								Intent returnIntent = new Intent();
								returnIntent.putExtra("result",
										"ancillary_aids");
								setResult(RESULT_OK, returnIntent);
								finish();

							}

						} catch (Exception e) {
						}
					}
				}
			}
		});
		ancillary_aidSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Stored so the save handler, which runs later, knows which source to
						// read.
						pos = position;
						if (pos == 5) {
							subCategoryOther.setVisibility(View.VISIBLE);
						} else {
							subCategoryOther.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

	}

	@Override
	protected void onDestroy() {
		// Pairs with openConnection in onCreate.
		db.closeConnection();
		super.onDestroy();
	}
}

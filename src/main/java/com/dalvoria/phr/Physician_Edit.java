/*
 * Collects a primary care physician's name, phone and exchange number for the logged-in user and
 * saves them through PHRDb. Save runs only when name and phone are filled in; otherwise it shows a
 * warning dialog and keeps the screen open. After a save, it opens a connection, runs a lookup by
 * uid, inserts the row keyed by MainActivity.loggedIn, and returns to the caller. Save and Cancel
 * both finish with RESULT_OK and the extra "physician".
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

import com.dalvoria.db.PHRDb;

public class Physician_Edit extends Activity {

Button save, cancel;
EditText pname, phone, exchange;
Cursor cur;
PHRDb db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_physician);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		save = (Button)findViewById(R.id.save);
		cancel = (Button)findViewById(R.id.cancel);
		pname = (EditText)findViewById(R.id.primaryCare);
		phone = (EditText)findViewById(R.id.phone);
		exchange = (EditText)findViewById(R.id.exchange);
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only name and phone are checked, so exchange may be saved as an empty string;
				// text of just spaces, such as " ", does not equal "" and passes.
				if(!pname.getText().toString().equals("") && !phone.getText().toString().equals("") )
				{
					// A new PHRDb is built and its connection opened on each valid Save click.
					db = new PHRDb(getApplicationContext());
					db.openConnection();
					
					try {
						cur = db.getValues("Select * from physician where uid= ? ", new String[] { String.valueOf(MainActivity.loggedIn) });
					} catch (Exception ex) {
						ex.printStackTrace();

					}
					db.insertValuesForPhysician(MainActivity.loggedIn, pname.getText().toString(), phone.getText().toString(), exchange.getText().toString() );
					Intent returnIntent = new Intent();
					// The "physician" extra, set the same way by Cancel, tells the caller which
					// screen returned.
					returnIntent.putExtra("result", "physician");
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				else
				{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Physician_Edit.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml( "<font color='#000000'>" + "Fields with Yellow Background are Mandatory" + "</font>" ));
					builder.setInverseBackgroundForced(true);
					
					builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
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
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "physician");
				// The caller gets the same code and extra as after Save, so these alone cannot
				// show whether a row was inserted.
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
	}
	

}

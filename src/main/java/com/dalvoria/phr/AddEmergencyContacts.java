/*
 * Adds one emergency contact for the logged-in user. The Save handler requires a name and a mobile
 * number and shows an alert if either is empty. Otherwise it opens PHRDb, writes the five text
 * fields with MainActivity.loggedIn as the owner, and finishes. Save and Cancel both hand back
 * RESULT_OK with result set to "emergency", so a caller receives the same result either way.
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

public class AddEmergencyContacts extends Activity
{
	EditText name,relationship,workphone,homephone,mobilephone;
	Button save,cancel;
	Cursor cur;
	PHRDb db;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_emergency_contacts);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		save=(Button)findViewById(R.id.save);
	    cancel=(Button)findViewById(R.id.cancel);
		name=(EditText)findViewById(R.id.name);
		relationship=(EditText)findViewById(R.id.relationship);
		workphone=(EditText)findViewById(R.id.workphone);
		homephone=(EditText)findViewById(R.id.homephone);
		mobilephone=(EditText)findViewById(R.id.mobilephone);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Relationship, work phone and home phone may be left blank; they are then stored
				// as empty strings.
				if(name.getText().toString().equals("") || mobilephone.getText().toString().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(AddEmergencyContacts.this);
			    // Because the alert is cancelable, the back key closes it as well as the OK
			    // button.
			    builder.setCancelable(true);
			    builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
			    builder.setInverseBackgroundForced(true);
			    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			        dialog.dismiss();          
			    }
			    });

			    AlertDialog alert = builder.create();
			    alert.show();	
				}
				
				else
				{
				// The connection is opened only after both required fields pass the check.
				db=new PHRDb(getApplicationContext());
				db.openConnection();
				try
				{
				cur=db.getValues("Select * from emergency where uid= ? ", new String[]{String.valueOf(MainActivity.loggedIn)});
				}catch(Exception e){e.printStackTrace();}
				// The arguments follow this order: owner id, name, relationship, work phone, home
				// phone, mobile phone.
				db.insertValuesEmergency(MainActivity.loggedIn,
						name.getText().toString(), relationship.getText().toString(), workphone.getText().toString(), homephone.getText().toString(), mobilephone.getText().toString());
				Intent returnIntent = new Intent();
			    returnIntent.putExtra("result","emergency");
			    setResult(Activity.RESULT_OK,returnIntent);        
			    finish();
			}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Cancel writes nothing but returns exactly the intent a successful save returns.
				Intent returnIntent = new Intent();
			    returnIntent.putExtra("result","emergency");
			    setResult(Activity.RESULT_OK,returnIntent);        
			    finish();				
			}
		});
	}
}

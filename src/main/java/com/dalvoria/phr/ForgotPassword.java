/*
 * Resets a password after the user answers three security questions. onCreate uses the "username"
 * extra as an email to look up the login row, shows its three questions and keeps their stored
 * answers in fields. Save needs all three answers and a new password, compares the answers
 * exactly, writes the questions, answers and password back for that email, and returns to
 * MainActivity. showDialog sets the password from a dialog field instead and performs the same
 * writes.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

public class ForgotPassword extends Activity {

	PHRDb db;
	Cursor c;
	
	TextView firstQuestion, secondQuestion, thirdQuestion;
	EditText answer1, answer2, answer3, password;
	Button save, cancel;	
	Button dialogButton;
	/**
	 * Email from the "username" extra; it is the key for the lookup and for both update where
	 * clauses.
	 */
	String username;
	String questionString1, questionString2, questionString3;
	/**
	 * Stored answers from the login row; they stay null when no row matches.
	 */
	String answerString1, answerString2, answerString3; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		firstQuestion = (TextView) findViewById(R.id.firstQuestion);
		secondQuestion = (TextView) findViewById(R.id.secondQuestion);
		thirdQuestion = (TextView) findViewById(R.id.thirdQuestion);
		
		answer1 = (EditText) findViewById(R.id.answer1);
		answer2 = (EditText) findViewById(R.id.answer2);
		answer3 = (EditText) findViewById(R.id.answer3);
		
		save = (Button) findViewById(R.id.save);
		password = (EditText) findViewById(R.id.pass);		
		cancel = (Button) findViewById(R.id.cancel);
		
		db = new PHRDb(getApplicationContext());  
		db.openConnection();
		
		Intent iin = getIntent();
		Bundle b = iin.getExtras();

		if (b != null) {
						
			username = (String) b.get("username");
		
		}
		
		
		try{
			// If the query throws, the error is logged and c keeps its previous value, which is
			// null on first creation.
			c = db.getValues(
					"select * from login where email = ?", new String[]{username});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(c !=null)
		{
			if(c.moveToNext()){

				// Each question column is followed by its answer column: 8/9, 10/11 and 12/13.
				questionString1 = c.getString(8);
				questionString2 = c.getString(10);
				questionString3 = c.getString(12);
				
				answerString1 = c.getString(9);
				answerString2 = c.getString(11);
				answerString3 = c.getString(13);
			}
		
		}
		// When no row was found these are null, so the question labels show no text.
		firstQuestion.setText(questionString1);
		secondQuestion.setText(questionString2);
		thirdQuestion.setText(questionString3);
		
		
		
		
		// Cancel starts a new MainActivity and finishes this screen.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ForgotPassword.this, MainActivity.class);
        		startActivity(intent);
        		finish();
			}
		});

		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// All three answers and the new password must be non-empty before any comparison.
				if(!answer1.getText().toString().equals("") && !answer2.getText().toString().equals("") && !answer3.getText().toString().equals("") && !password.getText().toString().equals(""))
				{
					// The comparison is exact and case-sensitive; a stored "Paris" does not match
					// a typed "paris". When no login row was found the stored answers are null,
					// equals(null) is false, and the mismatch dialog appears.
					if(answer1.getText().toString().equals(answerString1) &&
							answer2.getText().toString().equals(answerString2) &&
								answer3.getText().toString().equals(answerString3))
					{
						try
						{
							
							if(!password.getText().toString().equals("")){
							c = db.getValues(
									"select * from login");

						    String whereClause = " email= ? ";
						    String[] whereArgs = {username};
							    
						    // Question texts are written back as displayed, and answers as typed,
						    // which equal the stored ones after the check above. The new password
						    // is then written; both updates are keyed by the email.
						    db.updateForgotPassword(whereClause,firstQuestion.getText().toString(),secondQuestion.getText().toString(),
						    		thirdQuestion.getText().toString(),answer1.getText().toString(),answer2.getText().toString(),
						    		answer3.getText().toString(), whereArgs);
						    db.updatePassword(whereClause, password.getText().toString(), whereArgs);
						   
						    Toast.makeText(getApplicationContext(), "Changed Password Successfully", Toast.LENGTH_LONG).show();
							}
							
						    // The user returns to MainActivity only when no exception occurs; on
						    // failure the toast appears and this screen stays open.
						    Intent intent = new Intent(ForgotPassword.this, MainActivity.class);
			        		startActivity(intent);
			        		finish();
						}
						catch(Exception e)
						{
							Toast.makeText(getApplicationContext(), "Password not changed", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPassword.this);
						builder.setCancelable(true);
						builder.setTitle(Html.fromHtml("<font color='#000000'>Credentials do not match</font>"));
						builder.setInverseBackgroundForced(true);

						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						
						AlertDialog alert = builder.create();

						alert.show();
					}

				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPassword.this);
					builder.setCancelable(true);
					builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
					builder.setInverseBackgroundForced(true);

					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					
					AlertDialog alert = builder.create();

					alert.show();

				}
			}
		});
	}
	
	/**
	 * Builds a dialog whose button writes the questions, the typed answers and the dialog's
	 * password for the email, without comparing any answers. An empty password skips both updates,
	 * but the button still moves to MainActivity.
	 */
	public void showDialog()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.alert_password);
		dialog.setTitle(Html.fromHtml("<font color='#000000'>Please enter your password</font>"));
		final EditText text = (EditText) dialog.findViewById(R.id.password);
		
		dialogButton = (Button) dialog.findViewById(R.id.button1);
		
		dialogButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				if(!text.getText().toString().equals(""))
					{
					c = db.getValues(
							"select * from login");

				    String whereClause = " email= ? ";
				    String[] whereArgs = {username};
					    
				    db.updateForgotPassword(whereClause,firstQuestion.getText().toString(),secondQuestion.getText().toString(),
				    		thirdQuestion.getText().toString(),answer1.getText().toString(),answer2.getText().toString(),
				    		answer3.getText().toString(), whereArgs);
				    db.updatePassword(whereClause, text.getText().toString(), whereArgs);
					}
					Intent intent = new Intent(ForgotPassword.this, MainActivity.class);
	        		startActivity(intent);
	        		finish();
			}
		});
		dialog.show();

	}
	

}

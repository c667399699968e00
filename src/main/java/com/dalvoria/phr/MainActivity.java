/*
 * Handles sign-in and registration in one activity by swapping its content view between the login
 * form and the registration form. A login click looks up the typed e-mail and password in the
 * login table. A match stores the user id in loggedIn and the names in Constants, then opens
 * FacebookSlider. Registration checks the required fields, then the password confirmation, then
 * that the e-mail is unused. It then inserts the user and goes back to the login form with the
 * e-mail filled in. One PHRDb connection, opened in onCreate, serves both forms.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvoria.constants.Constants;
import com.dalvoria.db.PHRDb;

/**
 * Login screen: the e-mail and password are checked against the login table. Sign up swaps in
 * the registration form, which stores a new user and comes back here; "Click here" opens
 * ForgotPassword for the e-mail typed.
 */
public class MainActivity extends Activity {

	/**
	 * The login rowid of the signed-in user, the uid of every record; 0 when no one is signed in.
	 */
	public static int loggedIn;
	/**
	 * These point at the login form's views and are rebound each time showLogin inflates it again.
	 */
	EditText username, password;
	PHRDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No one is signed in while this screen shows, so the splash screen comes back here.
		Constants.login = 0;
		// The connection stays open for the whole activity, and both forms query it.
		db = new PHRDb(getApplicationContext());
		db.openConnection();
		showLogin();
	}

	void showLogin() {
		setContentView(R.layout.activity_main);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);

		((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed values go in as bound arguments, never as SQL text.
				Cursor cur = db.getValues("select * from login where email=? and password=?",
						new String[] { username.getText().toString(), password.getText().toString() });
				if (cur.moveToFirst()) {
					// Column 0 becomes the user id, and columns 1 and 2 the first and last name.
					loggedIn = cur.getInt(0);
					Constants.defFirstname = cur.getString(1);
					Constants.defLastname = cur.getString(2);
					Constants.login = 1;
					startActivity(new Intent(MainActivity.this, FacebookSlider.class));
					// Finishing removes the login screen, so pressing back in the slider does not
					// return here.
					finish();
				} else {
					showAlert("Invalid E-mail or Password");
				}
			}
		});

		findViewById(R.id.clickhere).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ForgotPassword.class);
				// The typed e-mail, which may be empty, is passed along as the username extra.
				intent.putExtra("username", username.getText().toString());
				startActivity(intent);
				finish();
			}
		});

		((Button) findViewById(R.id.signup)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration reuses this activity; only the content view changes.
				showRegistration();
			}
		});
	}

	void showRegistration() {
		setContentView(R.layout.registration);
		final EditText firstname = (EditText) findViewById(R.id.firstname);
		final EditText lastname = (EditText) findViewById(R.id.lastname);
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText pass = (EditText) findViewById(R.id.password);
		final EditText confirm = (EditText) findViewById(R.id.confirmpassword);
		final Spinner question1 = (Spinner) findViewById(R.id.question1);
		final Spinner question2 = (Spinner) findViewById(R.id.question2);
		final Spinner question3 = (Spinner) findViewById(R.id.question3);
		final EditText answer1 = (EditText) findViewById(R.id.answer1);
		final EditText answer2 = (EditText) findViewById(R.id.answer2);
		final EditText answer3 = (EditText) findViewById(R.id.answer3);

		((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (firstname.getText().toString().equals("") || lastname.getText().toString().equals("")
						|| email.getText().toString().equals("") || pass.getText().toString().equals("")
						|| answer1.getText().toString().equals("") || answer2.getText().toString().equals("")
						|| answer3.getText().toString().equals("")) {
					showAlert("Fields with Yellow Background are Mandatory");
				} else if (!pass.getText().toString().equals(confirm.getText().toString())) {
					showAlert("Passwords do not match");
				} else if (db.getValues("select * from login where email=?",
						new String[] { email.getText().toString() }).getCount() > 0) {
					// The e-mail is the user name, so it must name one user only.
					showAlert("E-mail already registered");
				} else {
					// The three questions are stored as the text of their spinner items, next to
					// the three answers.
					db.insertValues(firstname.getText().toString(), lastname.getText().toString(),
							email.getText().toString(), pass.getText().toString(),
							question1.getSelectedItem().toString(), question2.getSelectedItem().toString(),
							question3.getSelectedItem().toString(), answer1.getText().toString(),
							answer2.getText().toString(), answer3.getText().toString(), null);
					Toast.makeText(MainActivity.this, "Registered Successfully", Toast.LENGTH_SHORT).show();
					// showLogin inflates new views and rebinds username, so the e-mail can only be
					// filled in after it runs.
					showLogin();
					username.setText(email.getText().toString());
				}
			}
		});
	}

	void showAlert(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setCancelable(true);
		// The title is placed inside HTML markup, so any markup characters in it are read as HTML
		// rather than shown.
		builder.setTitle(Html.fromHtml("<font color='#000000'>" + title + "</font>"));
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}

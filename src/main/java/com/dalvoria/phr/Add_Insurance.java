/*
 * Collects insurance details for the logged-in user and saves them as one row with
 * PHRDb.insertValuesForInsurance. onCreate puts the screen in add mode by showing save and cancel
 * and hiding edit, then wires the two buttons. Save checks the mandatory fields, inserts the row
 * and returns RESULT_OK with result "insurance". Cancel returns the same result without saving,
 * and a failed insert keeps the screen open.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoria.db.PHRDb;

public class Add_Insurance extends Activity {


    EditText name, company, phone, fax, policy, group, identification, memberid;
    Spinner type;
    Button edit, delete, save, cancel;
    PHRDb db;
    Cursor cur;
    TextView heading;
    int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_insurance);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        name = (EditText) findViewById(R.id.name);
        company = (EditText) findViewById(R.id.incCompany);
        phone = (EditText) findViewById(R.id.phoneInsured);
        fax = (EditText) findViewById(R.id.fax);
        policy = (EditText) findViewById(R.id.policy);
        group = (EditText) findViewById(R.id.group);
        type = (Spinner) findViewById(R.id.companytype);
        identification = (EditText) findViewById(R.id.identification);
        memberid = (EditText) findViewById(R.id.memberID);
        edit = (Button) findViewById(R.id.edit);
        save = (Button) findViewById(R.id.save);
        cancel = (Button) findViewById(R.id.cancel);
        heading = (TextView) findViewById(R.id.txtTitle);
        save.setVisibility(View.VISIBLE);
        edit.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        heading.setText("Add Insurance Details");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new connection is opened on every click, including clicks that then fail
                // validation.
                db = new PHRDb(getApplicationContext());
                db.openConnection();
                // Name, company, phone and policy must be non-empty, while fax, group,
                // identification and member ID may be blank. The test compares with "", so a field
                // holding only spaces passes. For example, name "A" with an empty company shows
                // the dialog and saves nothing.
                if (name.getText().toString().equals("") || company.getText().toString().equals("") || phone.getText().toString().equals("") || policy.getText().toString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_Insurance.this);
                    builder.setCancelable(true);
                    builder.setTitle(Html.fromHtml("<font color='#000000'>Fields with Yellow Background are Mandatory</font>"));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    try {
                        // The rows read here are kept in cur; a failed query is only printed and
                        // does not stop the insert that follows.
                        cur = db.getValues("Select * from insurance where uid= ? ",
                                new String[]{String.valueOf(MainActivity.loggedIn)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The type spinner's selected item is read with toString, so the spinner must
                    // have a selection; an exception there is caught in the same way as a failed
                    // insert.
                    try{
                        // If the insert throws, the screen stays open with what was typed.
                        db.insertValuesForInsurance(MainActivity.loggedIn, name.getText().toString(),
                                company.getText().toString(), phone.getText().toString(), fax.getText().toString(),
                                policy.getText().toString(), group.getText().toString(),
                                identification.getText().toString(), memberid.getText().toString(),
                                type.getSelectedItem().toString());
                        Toast.makeText(Add_Insurance.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    } catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(Add_Insurance.this, "Not Saved", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only after a successful insert.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "insurance");
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_OK like a save, so callers see the same result code and
                // extra for both.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "insurance");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

    }
}

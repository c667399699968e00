/*
 * Lists the logged-in user's lunch entries from the dietlog table and lets the user move on from
 * them. onCreate reads the optional "mode" extra and loads every dietlog row for
 * MainActivity.loggedIn. It keeps the rows whose meal column is "lunch" in the static listDiet,
 * then either binds them to a DietListUI adapter or hides the list and shows a toast. A tap on an
 * entry opens EditLunch for that record and closes this screen, while the edit button picks its
 * destination from mode.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.model.DietLogList;
import com.dalvoria.db.PHRDb;
import com.dalvoria.listviews.DietListUI;

import java.util.ArrayList;
import java.util.List;

public class AddLunchList extends Activity {
	Button edit;
	ListView listview;
	/**
	 * Rebuilt on every onCreate. Item taps index it by adapter position, so it must keep the same
	 * order as the data handed to the adapter.
	 */
	public static List<DietLogList> listDiet;
	TextView textview;
	Button delete;
	Button cancel;
	Button save;
	/**
	 * Stays 0 when the intent has no extras, and then the edit button does nothing.
	 */
	int mode;
	PHRDb db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_diet);
		textview = (TextView) findViewById(R.id.txtTitle);
		textview.setText("Lunch");
		edit = (Button) findViewById(R.id.edit);
		listview = (ListView) findViewById(R.id.list);
		Intent iin = getIntent();
		Bundle b = iin.getExtras();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (b != null) {
			mode = (Integer) b.get("mode");

		}
		Cursor cur = null;
		db = new PHRDb(getApplicationContext());
		db.openConnection();
		// If the query throws, cur stays null, the list stays empty and the empty-list toast is
		// shown.
		try {
			cur = db.getValues("Select * from dietlog where uid= ? ",
					new String[] { String.valueOf(MainActivity.loggedIn) });

		} catch (Exception e) {
			e.printStackTrace();
		}
		listDiet = new ArrayList<DietLogList>();

		if (null != cur) {
			// if there are records add them to a list to display in the list
			// view
			while (cur.moveToNext()) {
				DietLogList app = new DietLogList();
				app.setPid(cur.getInt(0));
				app.setUid(cur.getInt(1));
				app.setDate(cur.getString(2));
				app.setTime(cur.getString(3));
				app.setFoodTaken(cur.getString(4));
				// Columns 0 to 4 fill the model, and column 6 only decides whether the row is
				// kept; only the exact lowercase "lunch" matches.
				if (cur.getString(6).equals("lunch")) {
					listDiet.add(app);
				}

			}
			cur.close();
		}
		db.closeConnection();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddLunchList.this, EditLunch.class);
				// "pos" carries the record id, while "position" carries the row index within
				// listDiet.
				intent.putExtra("pos", listDiet.get(position).getPid());
				intent.putExtra("position", position);
				startActivity(intent);
				finish();
			}

		});

		if (listDiet.size() > 0) {
			DietListUI adapter = new DietListUI(getApplicationContext(),
					listDiet);
			listview.setAdapter(adapter);
		} else {
			listview.setVisibility(View.GONE);
			Toast.makeText(
					getApplicationContext(),
					"Number Of items in lunch are empty " + listDiet.size()
							+ " Please Click on Add", Toast.LENGTH_SHORT)
					.show();
		}
		
		edit.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mode 102 opens AddLunch and closes this screen, so back does not return here.
				// Modes 101, 103 and 104 open their screen and leave this one on the stack.
				if (mode == 101) {
					Intent intent = new Intent(AddLunchList.this,
							ShowListOfDiets.class);
					intent.putExtra("mode", 101);
					startActivity(intent);
				} else if (mode == 102) {
					Intent intent = new Intent(AddLunchList.this, AddLunch.class);
					intent.putExtra("mode", 102);
					startActivity(intent);
					finish();
				} else if (mode == 103) {
					Intent intent = new Intent(AddLunchList.this, AddDinner.class);
					intent.putExtra("mode", 103);
					startActivity(intent);
				} else if (mode == 104) {
					Intent intent = new Intent(AddLunchList.this, AddSnacks.class);
					intent.putExtra("mode", 104);
					startActivity(intent);
				}

			}
		});

	}
}

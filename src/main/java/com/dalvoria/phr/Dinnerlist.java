/*
 * Lists the logged-in user's dinner entries. onCreate reads every dietlog row for the user and
 * keeps those whose meal column is "dinner" in the static listDiet. It shows them through
 * DietListUI, or hides the list and shows a toast when there are none. Tapping a row opens
 * EditDinnerList for that entry, and the edit button can open AddDinner; both launches finish this
 * activity.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.model.DietLogList;
import com.dalvoria.db.PHRDb;
import com.dalvoria.listviews.DietListUI;

import java.util.ArrayList;
import java.util.List;

public class Dinnerlist extends Activity {
	PHRDb db;
	TextView textview;
	Button edit;
	Button save;
	Button delete;
	Button cancel;
	/**
	 * Rebuilt on every onCreate; the row click indexes it by list position, so its order must
	 * match the adapter's.
	 */
	public static List<DietLogList> listDiet;
	ListView listview;
	int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_diet);
		textview = (TextView) findViewById(R.id.txtTitle);
		textview.setText("Dinner");
		edit = (Button) findViewById(R.id.edit);
		listview = (ListView) findViewById(R.id.list);
		Intent iin = getIntent();
		Bundle b = iin.getExtras();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (b != null) {
			// The "mode" extra gates the edit button: only 103 opens AddDinner, which gets the
			// same mode. Without extras, mode stays 0 and edit does nothing.
			mode = (Integer) b.get("mode");
		}
		Cursor cur = null;
		db = new PHRDb(getApplicationContext());
		db.openConnection();
		try {
			cur = db.getValues("Select * from dietlog where uid= ? ",
					new String[] { String.valueOf(MainActivity.loggedIn) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		listDiet = new ArrayList<DietLogList>();
		if (cur != null) {
			while (cur.moveToNext()) {
				DietLogList app = new DietLogList();
				// Columns are read by index: 0 pid, 1 uid, 2 date, 3 time, 4 food, 6 meal; column
				// 5 is not read.
				app.setPid(cur.getInt(0));
				app.setUid(cur.getInt(1));
				app.setDate((cur.getString(2)));
				app.setTime(cur.getString(3));
				app.setFoodTaken(cur.getString(4));
				String meal = cur.getString(6);
				// Exact, case-sensitive match, so only rows whose meal is exactly "dinner" reach
				// the list.
				if (meal.equals("dinner")) {
					listDiet.add(app);
				}
			}
		}
		if (listDiet.size() > 0) {
			DietListUI adapter = new DietListUI(getApplicationContext(),
					listDiet);
			listview.setAdapter(adapter);
		} else {
			listview.setVisibility(View.GONE);
			// The count in this message is always 0 on this branch.
			Toast.makeText(
					getApplicationContext(),
					"Number Of items in Dinner are empty " + listDiet.size()
							+ " Please Click on Add", Toast.LENGTH_SHORT)
					.show();
		}

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Dinnerlist.this,
						EditDinnerList.class);
				// "pos" carries the row's database id and "position" its index in listDiet.
				intent.putExtra("pos", listDiet.get(position).getPid());
				intent.putExtra("position", position);
				startActivity(intent);
				finish();
			}
		});

		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == 103) {
					Intent intent = new Intent(Dinnerlist.this, AddDinner.class);
					intent.putExtra("mode", 103);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}

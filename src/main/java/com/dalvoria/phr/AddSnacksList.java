/*
 * Shows the logged-in user's diet log entries whose seventh column reads "snacks" as a list, and
 * leads on to the edit or add screens. onCreate reads every dietlog row for MainActivity.loggedIn,
 * keeps the snack rows in the static listDiet, and hands them to a DietListUI adapter. Tapping a
 * row or the edit button starts the next screen with mode 104 and finishes this one, so coming
 * back here means a fresh onCreate and a fresh query.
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

public class AddSnacksList extends Activity {
    Button edit, delete, save, cancel;
    TextView textview;
    ListView listview;
    PHRDb db;
    /**
     * Replaced with a new list on every onCreate; because it is static, it holds whatever list the
     * most recent instance built.
     */
    public static List<DietLogList> listDiet;
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_diet);
        textview = (TextView) findViewById(R.id.txtTitle);
        textview.setText("Snacks");
        edit = (Button) findViewById(R.id.edit);
        listview = (ListView) findViewById(R.id.list);
        Intent iin = getIntent();
        Bundle b = iin.getExtras();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // When extras exist they are expected to carry an int under "mode", since the cast unboxes
        // the value.
        if (null != b) {
            mode = (int) b.get("mode");
        }
        Cursor cur = null;
        db = new PHRDb(getApplicationContext());
        db.openConnection();
        try {
            // A failure is only printed; cur then stays null and the list below ends up empty.
            cur = db.getValues("Select * from dietlog where uid= ? ",
                    new String[]{String.valueOf(MainActivity.loggedIn)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        listDiet = new ArrayList<DietLogList>();
        if (cur != null) {
            // Columns are read by position, so this depends on dietlog's column order: 0 pid, 1
            // uid, 2 date, 3 time, 4 food, and 6 the value compared with "snacks". For a user with
            // rows tagged breakfast, snacks, snacks, the list gets 2 entries.
            while (cur.moveToNext()) {
                DietLogList app = new DietLogList();
                app.setPid(cur.getInt(0));
                app.setUid(cur.getInt(1));
                app.setDate(cur.getString(2));
                app.setTime(cur.getString(3));
                app.setFoodTaken(cur.getString(4));
                if (cur.getString(6).equals("snacks")) {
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
            Toast.makeText(
                    getApplicationContext(),
                    "Number Of items in snacks are empty " + listDiet.size()
                            + " Please Click on Add", Toast.LENGTH_SHORT)
                    .show();
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddSnacksList.this, EditSnacks.class);
                intent.putExtra("mode", 104);
                // position indexes listDiet in the same order the adapter shows, since the adapter
                // was built from this list; pos carries that row's pid.
                intent.putExtra("pos", listDiet.get(position).getPid());
                intent.putExtra("position", position);
                startActivity(intent);
                finish();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Goes to the add screen rather than editing a chosen row.
                Intent intent = new Intent(AddSnacksList.this, AddSnacks.class);
                intent.putExtra("mode", 104);
                startActivity(intent);
                finish();
            }

        });



    }

}

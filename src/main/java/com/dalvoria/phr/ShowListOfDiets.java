/*
 * Builds the breakfast list from the dietlog table for MainActivity.loggedIn when the activity is
 * created. Each row is read by column index into a DietLogList, and only rows whose meal column
 * reads "breakfast" are kept. The public static list is rebuilt on each onCreate and is the same
 * list the adapter shows, so a tapped position indexes it directly. When nothing matches, the list
 * view is hidden and a toast asks the user to add an entry. Both the item and Add handlers finish
 * this activity after starting the next one.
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
import android.widget.Toast;

import com.android.model.DietLogList;
import com.dalvoria.db.PHRDb;
import com.dalvoria.listviews.DietListUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logged-in user's breakfast entries of the diet log. Tapping an entry opens
 * EditBreakfast for that entry; Add opens AddDietLog with mode 101.
 */
public class ShowListOfDiets extends Activity {

    ListView listview;
    Button add;
    public static List<DietLogList> list;
    Cursor cur;
    PHRDb db;
 
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_diet);
        listview = (ListView)findViewById(R.id.list);
        add = (Button)findViewById(R.id.edit);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        db = new PHRDb(getApplicationContext());
		db.openConnection();
		
		
        list = new ArrayList<DietLogList>();
        
        try {
			// If the query throws, cur stays null and list stays empty, so the screen takes the
			// empty branch below.
			cur = db.getValues("Select * from dietlog where uid= ? ", new String[] { String.valueOf(MainActivity.loggedIn) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
      
        
    	if(cur != null)
    	{
    		   while(cur.moveToNext())
    	        {
    	        	DietLogList diet = new DietLogList();
    	        	// Columns are read by index (0 pid, 1 uid, 2 date, 3 time, 4 food, 6 meal), so a
    	        	// change in dietlog column order breaks this mapping.
    	        	diet.setPid(cur.getInt(0));
    	        	diet.setUid(cur.getInt(1));
    	        	diet.setDate(cur.getString(2));
    	        	diet.setTime(cur.getString(3));
    	        	diet.setFoodTaken(cur.getString(4));
    	        	// The match is exact and case-sensitive, so a meal stored as "Breakfast" or
    	        	// "lunch" is read and then dropped.
    	        	if (cur.getString(6).equals("breakfast")) {
    	        		list.add(diet);
    	        	}
    	        }
    	}
        
        
       
     
        
        // With three rows of which one is breakfast, the adapter gets one item; with none, the
        // toast reads "Number Of Breakfast 0 Please Click on Add".
        if(list.size()>0)
    	{
        	DietListUI adapter = new DietListUI(getApplicationContext(),list);
			listview.setAdapter(adapter);
			
        	
    	}
        else
        {
        	listview.setVisibility(View.GONE);
    		Toast.makeText(getApplicationContext(), "Number Of Breakfast "+list.size()+" Please Click on Add", Toast.LENGTH_SHORT).show();
        }
    	// The listener is set even when the list view is hidden, though it gets no taps then.
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
    				long id) {
    			Intent i = new Intent(ShowListOfDiets.this, EditBreakfast.class);
    			// "pos" carries the entry's pid and "position" its index in the list.
    			i.putExtra("pos", list.get(position).getPid());
    			i.putExtra("position", position);
    			startActivity(i);
    			// Finishing here means this list is rebuilt only when the activity is started
    			// again.
    			finish();
    			
    		}
    	});
        
        add.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent(ShowListOfDiets.this, AddDietLog.class);
    			i.putExtra("mode", 101);
    			startActivity(i);
    			finish();
    		}
    	});

        // This runs only when the query returned rows; it moves the cursor back to its first row
        // after the loop left it past the last, and any exception is ignored.
        if (cur != null && cur.getCount() > 0) {
			try
			{
				if (cur != null) {
					
					cur.moveToFirst();
					}
				}
			catch(Exception ex)
			{}
		}
    }
}

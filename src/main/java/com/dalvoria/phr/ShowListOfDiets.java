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
 * Lists diet log entries for the logged-in user. Tapping an entry opens EditBreakfast for that
 * entry.
 */
public class ShowListOfDiets extends Activity {

    ListView listview;
    Button add;
    /**
     * This list is replaced on every onCreate. The adapter and the click handler share it, so a
     * row position maps to the same entry in both.
     */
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
			cur = db.getValues("Select * from dietlog where uid= ? ", new String[] { String.valueOf(MainActivity.loggedIn) });
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.getMessage();
		}
      
        
    	// If the query throws, cur stays null and the list stays empty.
    	if(cur != null)
    	{
    		   while(cur.moveToNext())
    	        {
    	        	DietLogList phyd = new DietLogList();
    	        	// Columns are read by index (0 pid, 1 uid, 2 date, 3 time, 5 food), so a
    	        	// change in dietlog column order breaks this mapping. Column 4 is not read.
    	        	phyd.setPid(cur.getInt(0));
    	        	phyd.setUid(cur.getInt(1));
    	        	phyd.setDate(cur.getString(2));
    	        	phyd.setTime(cur.getString(3));
    	        	phyd.setFoodTaken(cur.getString(5));
    	        	list.add(phyd);
    	        }
    	}
        
        
       
     
        
        if(list.size()>0)
    	{
    		ArrayList<String> list1 = new ArrayList<String>();
    		
        	for(int i=0;i<list.size();i++)
        	{
        		list1.add(list.get(i).getFoodTaken());
        	}
        	
        	DietListUI adapter = new DietListUI(getApplicationContext(),list);
			listview.setAdapter(adapter);
			
        	
    	}
        else
        {
        	// With no rows the list is hidden and the toast reports a count of 0.
        	listview.setVisibility(View.GONE);
    		Toast.makeText(getApplicationContext(), "Number Of Breakfast "+list.size()+" Please Click on Add", Toast.LENGTH_SHORT).show();
        }
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
    				long id) {
    			Intent i = new Intent(ShowListOfDiets.this, EditBreakfast.class);
    			// "pos" carries the entry's pid, not its position in the list.
    			i.putExtra("pos", list.get(position).getPid());
    			startActivity(i);
    			
    		}
    	});
        
        if (cur.getCount() > 0) {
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

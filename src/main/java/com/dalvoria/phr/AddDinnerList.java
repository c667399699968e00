/*
 * Lists the logged-in user's dinner entries from the dietlog table and offers an Edit button that
 * opens a screen chosen by the incoming mode. onCreate reads the optional mode extra and loads
 * every dietlog row for the user. It keeps only the rows tagged "dinner" in the static listDiet
 * and binds them through DietListUI. When nothing matches, the list is hidden and a toast asks the
 * user to add an entry.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.model.DietLogList;
import com.dalvoria.db.PHRDb;
import com.dalvoria.listviews.DietListUI;

import java.util.ArrayList;
import java.util.List;

public class AddDinnerList extends Activity
{
	Button edit,save,cancel,delete;
	ListView listview;
	PHRDb db;
	/**
	 * This list is public and static so other classes can reach the rows last loaded. Each
	 * onCreate replaces it with a new list.
	 */
	public static List<DietLogList> listDiet;
	int mode;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_diet);
		edit=(Button)findViewById(R.id.edit);
		listview=(ListView)findViewById(R.id.list);
		Intent iin= getIntent();
		Bundle b = iin.getExtras();
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if(b!=null)
		{
			// When extras are present they must carry an int "mode". With no extras, mode stays 0
			// and Edit opens nothing.
			mode =(Integer) b.get("mode");
		}
		Cursor cur=null;
		db=new PHRDb(getApplicationContext());
		db.openConnection();
		try
		{
			cur=db.getValues("Select * from dietlog where uid= ? ",new String[]{String.valueOf(MainActivity.loggedIn)});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		listDiet=new ArrayList<DietLogList>();
		// If the query threw, cur stays null and listDiet stays empty, which leads to the
		// empty-list toast below.
		if(cur!=null)
		{
		while(cur.moveToNext())
		{
			DietLogList app=new DietLogList();
			// Columns are read by position: 0 pid, 1 uid, 2 date, 3 time, 4 food text. Column 6
			// holds the meal tag that is compared below.
			app.setPid(cur.getInt(0));
			app.setUid(cur.getInt(1));
			app.setDate(cur.getString(2));
			app.setTime(cur.getString(3));
			app.setFoodTaken(cur.getString(4));
			if ((cur.getString(6)).equals("dinner"))
			{
				listDiet.add(app);
			}
		}
		}
		if(listDiet.size()>0)
		{
			DietListUI adapter=new DietListUI(getApplicationContext(),listDiet);
			listview.setAdapter(adapter);
		}
		else
		{
			// With no dinner rows the list view is removed from the layout, and the toast reports
			// the count, which is 0.
			listview.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "Number Of items in dinner are empty "+listDiet.size()+" Please Click on Add", Toast.LENGTH_SHORT).show();
        }
		edit.setOnClickListener(new View.OnClickListener()
		{
		
		@Override
		public void onClick(View arg0) 
		{
	        // Mode 101 opens ShowListOfDiets, 102 opens AddLunch, 103 opens AddDinner and 104
	        // opens AddSnacks, each passed the same mode. Any other value, including the default
	        // 0, does nothing.
	        if( mode == 101  )
	        {
	        	Intent intent=new Intent(AddDinnerList.this,ShowListOfDiets.class);
	        	intent.putExtra("mode",101);
	        	startActivity(intent);
	        }
	        else if(mode  == 102 )
	        {
	        	Intent intent=new Intent(AddDinnerList.this,AddLunch.class);
	        	intent.putExtra("mode",102);
	        	startActivity(intent);
	        }
	        else if(mode  == 103 )
	        {
	        	Intent intent=new Intent(AddDinnerList.this,AddDinner.class);
	        	intent.putExtra("mode",103);
	        	startActivity(intent);
	        }
	        
	        else if(mode  == 104 )
	        {
	        	Intent intent=new Intent(AddDinnerList.this,AddSnacks.class);
	        	intent.putExtra("mode",104);
	        	startActivity(intent);
	        }
	        
	       }
		});
	}
}

/*
 * Wraps a SQLite link table pairing user ids with physician ids, stored in its own database file.
 * openConnection must be called first, since every query uses db, which is null until then. The
 * nested helper creates the table when the file is first made. The composite primary key allows
 * each (uid, pid) pair only once.
 */
package com.dalvoria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserPhysician {
			
			SQLiteDatabase db;
			UserPhysicianHelper helper;
			private static final String TABLE_NAME = "user_physician";
			private static final String SELECT_QUERY = "select * from user_physician";
			private static final String UID="uid";
			private static final String PID="pid";
			
			/**
			 * Both foreign keys name tables that are not created in this file.
			 */
			private static final String user_physician="CREATE TABLE user_physician ( uid INTEGER not null, pid INTEGER not null,FOREIGN KEY(pid) REFERENCES physician(p_id), FOREIGN KEY(uid) REFERENCES login(rowid),primary key(uid,pid))";
			public UserPhysician(Context c)
			{
				helper=new UserPhysicianHelper(c);
			}
			
			public void openConnection()
			{
				db=helper.getWritableDatabase();
			}
			public void closeConnection()
			{
				if(db != null)
				{
					db.close();
				}
			}
			/**
			 * Ids arrive as strings; the INTEGER columns store numeric text as integers. A
			 * duplicate pair violates the primary key, and insert then returns -1, which is
			 * discarded here.
			 */
			public void insertValues(String uid,String pid)
			{
				try
				{
					ContentValues c=new ContentValues();
					c.put(UID, uid);
					c.put(PID, pid);
				
					db.insert(TABLE_NAME, null, c);
				}
				catch(Exception e)
				{
					
				}
			}
			public Cursor getValues()
			{
				Cursor cursor=db.rawQuery(SELECT_QUERY,null);
				return cursor;
			}
			
			public int deleteAll()
			{
				// "1" matches all rows; the number of deleted links is returned.
				return db.delete(TABLE_NAME, "1",null);
				
			}
			public void deleteOneRecord(int rowId)
			{
				
			}
			class UserPhysicianHelper extends SQLiteOpenHelper{

				public UserPhysicianHelper(Context context) {
					// A file of its own: onCreate runs only when the file is first created, so
					// a file another helper made first would never get this table.
					super(context, "user_physician.db", null, 1);
					
				}


				@Override
				public void onCreate(SQLiteDatabase db) {
					// A failure here is swallowed, leaving the file without the table.
					try
					{
						db.execSQL(user_physician);
					}
					catch(Exception e)
					{
						
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
					

				}

			}

}

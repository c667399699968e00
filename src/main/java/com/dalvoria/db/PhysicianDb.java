/*
 * Wraps a SQLite table of physicians (name, phone, exchange) kept in its own database file.
 * openConnection must run before any insert, query or delete, because db stays null until it does.
 * The nested helper creates the table the first time the file is opened. getValues hands back a
 * live cursor over every row, which the caller must close while the connection is still open.
 */
package com.dalvoria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhysicianDb {
		
		SQLiteDatabase db;
		PhysicianHelper helper;
		private static final String TABLE_NAME = "physician";
		private static final String SELECT_QUERY = "select * from physician";
		private static final String PhysicianName="primary_physician";
		private static final String phone="phone";
		private static final String exchange="exchange";
		private static final String ROWID="p_id";
		/**
		 * p_id is assigned by SQLite on insert; the other three columns reject null.
		 */
		private static final String physician_table="CREATE TABLE physician (p_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, primary_physician text not null, phone text NOT NULL, exchange text not null)";
		public PhysicianDb(Context c)
		{
			helper=new PhysicianHelper(c);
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
		 * The row id that insert returns is discarded, and any exception is caught and dropped, so
		 * the caller gets no signal whether the row was added.
		 */
		public void insertValues(String pname,String phn,String exch)
		{
			try
			{
				ContentValues c=new ContentValues();
				c.put(PhysicianName,pname);
				c.put(phone, phn);
				c.put(exchange, exch);
			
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
			// The where clause "1" matches every row, so the returned count is the number of
			// physicians removed.
			return db.delete(TABLE_NAME, "1",null);
			
		}
		public void deleteOneRecord(int rowId)
		{
			// The id is placed straight into the where clause, so for rowId 7 it deletes the row
			// with p_id=7, or nothing if none exists.
			db.delete(TABLE_NAME, ROWID+"="+rowId, null);
		}
		class PhysicianHelper extends SQLiteOpenHelper
		{
			public PhysicianHelper(Context context) 
			{
				// A file of its own: onCreate runs only when the file is first created, so a
				// file another helper made first would never get this table.
				super(context, "physician.db", null, 1);
				
			}

			@Override
			public void onCreate(SQLiteDatabase db) 
			{
				// If table creation throws, the error is dropped and the file is still marked as
				// version 1.
				try
				{
					db.execSQL(physician_table);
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

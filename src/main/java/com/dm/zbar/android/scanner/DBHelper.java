/*
 * Creates and opens the local SQLite file that stores scan history and settings. Android calls
 * onCreate on first use and onUpgrade when DATABASE_VERSION rises.
 */
package com.dm.zbar.android.scanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "RALOCODB";
	private static final int DATABASE_VERSION = 1;
	
	private static final String Table1 = "create table if not exists scan_history(_id integer primary key autoincrement, scan_data text not null,data1 text null,data2 integer not null,time text not null);";
	/**
	 * Holds the settings table, which onUpgrade does not drop.
	 */
	private static final String Table2 = "create table if not exists settings(_id integer, data text not null);";

	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(Table1);
		db.execSQL(Table2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrade database here
		db.execSQL("DROP TABLE IF EXISTS scan_history");
		// Recreates scan_history. Because of "if not exists", the kept settings table is
		// untouched.
		onCreate(db);
	}
	
	public boolean deleteDatabase(Context cont)
	{
		// Deletes the whole database file by the same name as DATABASE_NAME.
		return cont.deleteDatabase("RALOCODB");
	}
}

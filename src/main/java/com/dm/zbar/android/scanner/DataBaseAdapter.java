/*
 * Wraps a DBHelper and gives scan-history queries and updates. open must be called first, since it
 * sets database, which every query uses. close releases it.
 */
package com.dm.zbar.android.scanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseAdapter
{
	private DBHelper dbHelper;
	private Context context;
	private SQLiteDatabase database;

	public DataBaseAdapter(Context context)
	{
		this.context = context;
	}

	public DataBaseAdapter open() throws SQLException
	{
		dbHelper = new DBHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		dbHelper.close();
	}

	public ContentValues createContentValues(String time, String scan_data, String scan_type)
	{
		ContentValues values = new ContentValues();

		return values;
	}

	public Cursor fetchAllScanHistory()
	{
		// Returns every row's id, data and time, with no ordering.
		return database.query("scan_history", new String[]
		{ "_id", "scan_data", "time" }, null, null, null, null, null);
	}

	
	public void deleteTable(String tableID)
	{
		// Places tableID directly into the SQL text, so it must be a plain table name.
		database.execSQL("drop table if exists " + tableID + ";");
	}

	// Executes the given SQL statement, e.g. a CREATE TABLE
	public void createIndividualTable(String sql)
	{
		database.execSQL(sql);
	}

	public void createRow(String parScan_data, Long parTime, String parData1, Integer parData2)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("scan_data", parScan_data);
		// Stores the time as a long in a column declared as text.
		initialValues.put("time", parTime);
		initialValues.put("data1", parData1);
		initialValues.put("data2", parData2);

		database.insert("scan_history", null, initialValues);

		Cursor crs = database.rawQuery("SELECT MAX(_id) AS max_id FROM scan_history", null);

		int maxId = 0;

		// MAX returns a single row, so maxId ends as the highest id, or 0 if the table is empty.
		if (crs.moveToFirst()){do {maxId = crs.getInt(0);} while (crs.moveToNext());}
		crs.close();

		// Keep only the latest 100 scans
		maxId = maxId - 100;

		// With a highest id of 250, rows with ids below 150 are removed.
		database.delete("scan_history", "_id < " + maxId, null);
	}

	public Cursor GetRow(Integer id)
	{

		String query_str = "SELECT * FROM scan_history WHERE _id = " + id + " limit 100";

		Cursor result = database.rawQuery(query_str, null);
		return result;
	}

	public Cursor SearchRow(String data)
	{
		// Returns the id of the newest row whose scan_data matches exactly, with the value passed
		// as a bound parameter.
		String query_str = "SELECT _id FROM scan_history WHERE scan_data = ? ORDER BY time DESC limit 1";

		Cursor result = database.rawQuery(query_str, new String[] { String.valueOf(data) });
		return result;
	}

	public Cursor GetRowLast()
	{

		// Returns the two newest rows by time.
		String query_str = "SELECT * FROM scan_history ORDER BY time DESC limit 2";

		Cursor result = database.rawQuery(query_str, null);
		return result;
	}

	public void deleteScans()
	{
		database.delete("scan_history", null, null);
	}

	public void updateScan_data(Integer id, String scan_data, Long time)
	{
		ContentValues updatedScan_data = new ContentValues();
		updatedScan_data.put("time", time);
		// Only time is written, which moves the row within time-ordered results.
		database.update("scan_history", updatedScan_data, "_id ='" + id + "' ", null);
	}

	public Cursor GetAllRows(String search)
	{
		String query_str_h = "SELECT * FROM scan_history WHERE data1 LIKE ? ORDER BY time DESC limit 100";
		// Returns rows whose data1 contains the search text, newest first and at most 100, or null
		// if the query fails.
		try{Cursor result = database.rawQuery(query_str_h, new String[] { "%" + search + "%" });return result;}
		catch (SQLException e){return null;}
	}

}

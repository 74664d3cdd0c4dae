/*
 * Holds one SQLiteDatabase taken from an SQLiteOpenHelper at version 1 whose create and upgrade
 * callbacks do nothing, so callers build tables through execute. open() must come before any
 * query, write or transaction call, since those delegate straight to the database field. close()
 * releases the database and clears the field so that a later open() fetches it again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper  {

	private SQLiteDatabase database;
	private final SQLiteOpenHelper helper;
	
	public DatabaseHelper(Context context) {
		this(context, "farmmanager.db");
	}
	
	public DatabaseHelper (Context context, String dbName)
	{
		helper = new SQLiteOpenHelper(context, dbName, null, 1) {
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {
			}
		};
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
    	return database.delete(table, whereClause, whereArgs);
	}
    
    public long insert(String table, String nullColumnHack, ContentValues values) {
    	// insertOrThrow raises SQLException on failure instead of returning -1.
    	return database.insertOrThrow(table, nullColumnHack, values);
    }
    
	public Cursor query(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	public void open()
	{
		// Calling open() again while already open is a no-op.
		if(database == null) {	
			database = helper.getWritableDatabase();		
		}
	}
	
	public void execute(String sql)
	{
		database.execSQL(sql);
	}
	
	public void execute(String sql, Object[] bindArgs)
	{
		database.execSQL(sql, bindArgs);
	}
	
	public boolean isInTransaction()
	{
		return database.inTransaction();
	}
	
	public void beginTransaction()
	{
		database.beginTransaction();
	}
	
	public void setTransactionSuccessful()
	{
		database.setTransactionSuccessful();
	}
	
	public void endTransaction()
	{
		database.endTransaction();
	}
	
	public void close()
	{
		if(database != null)
			database.close();
		
		// Cleared even when already null, so open() always asks the helper again after close().
		database = null;
	}
}

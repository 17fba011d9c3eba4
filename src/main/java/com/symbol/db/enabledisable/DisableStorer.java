package com.symbol.db.enabledisable;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.symbol.db.util.DBHelper;
import com.symbol.db.util.DbUtil;

/**
 * Keeps the package names stored in the disable table. Methods that use db or the compiled
 * statements are synchronized on the single instance.
 */
public class DisableStorer {
	
	private static DisableStorer _instance = null;
	private static final Object lock = new Object();
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * The db.
	 */
	protected SQLiteDatabase db;
	
	/**
	 * Statement for creating.
	 */
	protected String stmtCreate;

	/**
	 * Statement for dropping.
	 */
	protected String stmtDrop;

	/**
	 * A pre-compiled statement for inserting a package name into the database.
	 */
	protected SQLiteStatement stmtInsert;
	
	/**
	 * A pre-compiled statement for deleting a package name from the database.
	 */
	protected SQLiteStatement stmtDelete;	
	/**
	 * Singleton use case. Use it via this method only.
	 * 
	 * @return the single instance of this class
	 */
	public static DisableStorer getInstance() {
		// Created lazily. The second check inside the lock stops concurrent first calls from
		// making two instances.
		if (_instance == null) {
			synchronized (lock) {
				if (_instance == null) {
					_instance = new DisableStorer();
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Checks if is open.
	 * @return the boolean true/false
	 */
	public boolean isOpen() {
		return DbUtil.isOpen(db);
	}
	
	/**
	 * Open.
	 *
	 * @param context the context
	 * @param databaseName the database name
	 * @param dbVersion the db version
	 * @return true, if successful
	 */
	
	public synchronized boolean open(Context context,String databaseName,int dbVersion) {
		
		close();			//close any previous instance with the db.
		
		clear();
		
		try {
				stmtCreate = 
						"CREATE TABLE IF NOT EXISTS disable (package_name TEXT PRIMARY KEY "+ ");";
				stmtDrop = "DROP TABLE IF EXISTS disable";

				// The statements below are compiled on this connection, so every open() rebuilds
				// them. Any exception here makes open() return false.
				db = new DBHelper(context,databaseName,dbVersion).getWritableDatabase();

				// use as many statements as are distinct
				stmtInsert = db.compileStatement("INSERT or IGNORE INTO disable (package_name) VALUES (?)");
				stmtDelete = db.compileStatement("DELETE FROM disable WHERE "+ "package_name" + " = ?");
				
				return true;

		} catch (Exception e) {
			Log.e(TAG,"Exception " + e.getMessage(), e);
			return false;
		}
	}

	public synchronized void close() {
		try {
			// The compiled statements hold the connection, so they are released with it.
			if (stmtInsert != null) stmtInsert.close();
			if (stmtDelete != null) stmtDelete.close();
			if (db != null && isOpen())
				db.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Cleared even if close() throws, so later calls see no database.
		db = null;
	}
	
	/**
	 * Size.
	 * 
	 * @return the size of package_name encountered
	 */
	public synchronized int size() {
		int count = 0;
		if (db != null) {
			try {
				Cursor c = db.query("disable", new String[] { "package_name" },
						null, null, null, null, null);

				// Counts every row. A result of 0 also stands for no database or a failed query.
				count = c.getCount();
				// call close on the cursor as soon as the operation is completed
				DbUtil.close(c);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return count;
	}
	
	/**
	 * Checks for package_name.
	 * 
	 * @param currentPackagaeName the current package name
	 * @return true, if successful
	 */
	public synchronized boolean hasPackageName(String currentPackagaeName) {        
		int method = -1;
		
        Cursor c = null;
        if (db != null) {
                try {
                        c = db.query("disable", new String[] { "package_name" }, 
                        		"package_name = ?", new String[] {currentPackagaeName}, null, null, null, "1");
                        if (c != null && c.moveToFirst()) {
                                method = c.getInt(0);
                        }
                } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                } finally {
                	DbUtil.close(c);
                }
        }
        // method stays -1 when no row matches, the db is not open or the query fails. Each of
        // these cases reports false.
        return method >= 0;
}

	
	/**
	 * Clear.
	 * 
	 * @return true, if successful
	 */
	public synchronized boolean clear() {
		boolean toReturn = false;
		if (db != null) {
			try {
				db.execSQL("DELETE from disable");
				toReturn = true;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return toReturn;
	}
	
	/**
	 * Enabled the service having given package name.
	 * 
	 * @param packagaeName the package name
	 * @return true, if successful
	 */
	protected synchronized boolean enable(final String packagaeName) {
		// hasPackageName() and delete() lock this same instance. Java monitors are reentrant, so
		// the nested calls proceed, and other callers see the check and the delete as one step.
		boolean done = false;
        // remove entry for the given package name
        if (hasPackageName(packagaeName)) {
        	done = delete(packagaeName);
        }
		return done;
	}


	/**
	 * Inserts the given package name.
	 * 
	 * @param packagaeName
	 *            the package name
	 * @return true, if successful
	 */
	public synchronized boolean insert(String packagaeName) {
		boolean toReturn = true;
		try {
			stmtInsert.clearBindings();				
			stmtInsert.bindString(1, packagaeName);			
			// OR IGNORE skips a name that is already stored. executeInsert() then returns -1, so a
			// duplicate reports false.
			if (stmtInsert.executeInsert() < 0)
				toReturn = false;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);			
			toReturn = false;
		}
		return toReturn;
	}	
	
	/**
	 * Deletes the record having the given package name.
	 * @param packageName the package name
	 * 
	 * @return true, if successful
	 */
	public synchronized boolean delete(String packageName) {
		boolean toRet = false;
		try {
			stmtDelete.clearBindings();
			stmtDelete.bindString(1,packageName);
			// package_name is the primary key, so at most one row matches. An absent name deletes
			// nothing and reports false.
			if (1 == stmtDelete.executeUpdateDelete())
				toRet = true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			toRet = false;
		}
		return toRet;
	}
	
}

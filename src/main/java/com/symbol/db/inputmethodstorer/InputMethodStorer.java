package com.symbol.db.inputmethodstorer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.symbol.db.util.DBHelper;
import com.symbol.db.util.DbUtil;

/**
 * The Class InputMethodStorer
 */
public class InputMethodStorer {
	
	/**
	 * Instance of same class
	 */
	private static InputMethodStorer _instance = null;
	
	/**
	 * Lock for creating singleton instance.
	 */
	private static final Object lock = new Object();
	
	/**
	 * The SQLite database.
	 */
	protected SQLiteDatabase db;
	
	/**
	 * Create query
	 */
	protected String stmtCreate;

	/**
	 * Drop query
	 */
	protected String stmtDrop;

	/**
	 * A pre-compiled statement for inserting a Current Package Name.
	 */
	protected SQLiteStatement stmtInsert;
	
	/**
	 * A pre-compiled statement for updating a Current Package Name.
	 */
	protected SQLiteStatement stmtUpdate;

	/**
	 * A pre-compiled statement for deleting a package name from the database.
	 */
	protected SQLiteStatement stmtDelete;	
	
	/**
	 * Log tag.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Singleton use case. Use it via this method only.
	 * 
	 * @return the single instance of this class
	 */
	public static InputMethodStorer getInstance() {
		if (_instance == null) {
			synchronized (lock) {
				if (_instance == null) {
					_instance = new InputMethodStorer();
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Checks if the database is open or not
	 * 
	 * @return the boolean true/false 
	 * 		   based on the status of the db connection
	 */
	public boolean isOpen() {
		return DbUtil.isOpen(db);
	}
	
	/**
	 * Opens the database with the given databaseName and dbVersion
	 * and compiles the statements
	 * 
	 * @param context 
	 * 		  the context
	 * @param databaseName 
	 * 		  the database name
	 * @param dbVersion 
	 * 		  the db version
	 * @return true, if successful
	 */
	public synchronized boolean open(Context context,String databaseName,int dbVersion) {

		close();			//close any previous instance with the db.

		clear();

		try {

			// One row per package. package_name is the primary key, input_type holds an integer
			// and private_ime_option holds text.
			stmtCreate = "CREATE TABLE IF NOT EXISTS input_method (" + 
					"package_name TEXT PRIMARY KEY, " + 
					"input_type INTEGER, "+
					"private_ime_option TEXT);";
			stmtDrop = "DROP TABLE IF EXISTS input_method";

			// The statements below are compiled on this connection and rebuilt on each open(). Any
			// failure makes open() return false.
			db = new DBHelper(context,databaseName,dbVersion).getWritableDatabase();

			// use as many statements as are distinct
			stmtInsert = db.compileStatement("INSERT or IGNORE INTO input_method" + 
									" (package_name, "+
									"input_type, "+
									"private_ime_option) " +
											"VALUES (?,?,?)");
			stmtUpdate = db.compileStatement("UPDATE input_method" + 
					" SET "+
					"input_type = ?, "+
					"private_ime_option = ? WHERE " +
									"package_name = ?");
			stmtDelete = db.compileStatement("DELETE FROM input_method" + 
							" WHERE package_name = ?");

			return true;

		} catch (Exception e) {
			Log.e(TAG,"Exception durin compiling" + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Closes the database connection
	 */
	public synchronized void close() {
		try {
			// The compiled statements hold the connection, so they are released with it.
			if (stmtInsert != null) stmtInsert.close();
			if (stmtUpdate != null) stmtUpdate.close();
			if (stmtDelete != null) stmtDelete.close();
			if (db != null && isOpen())
				db.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Cleared even when close() throws, so later calls treat the store as closed.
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
				Cursor c = db.query("input_method", new String[] { "package_name" },
						null, null, null, null, null);

				// Counts all rows. A result of 0 also covers no database or a failed query.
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
				c = db.query("input_method", new String[] { "package_name" }, 
						"package_name = ?", new String[] {currentPackagaeName}, null, null, null, "1");
				if ( c.moveToFirst()) {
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
	 * package name data
	 * 
	 * @param currentPackagaeName the current package name
	 * @return the stored input type and private ime options
	 */

	public synchronized EditorInfo getInputInfo(String currentPackagaeName) {        

		EditorInfo editorInfo = new EditorInfo();
		// -1 and null mark that nothing is stored. They come back unchanged when no row matches,
		// the db is not open or the query fails.
		editorInfo.inputType = -1;
		editorInfo.privateImeOptions = null;

		Cursor c = null;
		if (db != null) {
			try {
				c = db.query("input_method", 
						new String[] { 
						"input_type", 
						"private_ime_option" }, 
						"package_name = ?", new String[] 
						{currentPackagaeName}, null, null, null, "1");
				if (c != null && c.moveToFirst()) {
					editorInfo.inputType = c.getInt(c.getColumnIndex("input_type"));
					editorInfo.privateImeOptions = c.getString(c.getColumnIndex("private_ime_option"));
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				DbUtil.close(c);
			}
		}
		return editorInfo;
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
				db.execSQL("DELETE from input_method");
				toReturn = true;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return toReturn;
	}	

	/**
	 * Inserts the given packagaeName,inputType and ime options in the database
	 * 
	 * @param packagaeName 
	 * 		  the package name
	 * @param inputType 
	 * 		  the input type
	 * @param pio
	 * 		  the ime options
	 * @return true, if successful
	 */
	public synchronized boolean insert(String packagaeName,int inputType,String pio) {
		boolean toReturn = true;
		try {
			stmtInsert.clearBindings();				
			stmtInsert.bindString(1, packagaeName);	
			stmtInsert.bindLong(2, inputType);
			// bindString() rejects null, so a null package name throws. The exception is caught
			// below and insert returns false. A null pio is stored as NULL.
			if (pio == null) stmtInsert.bindNull(3); else stmtInsert.bindString(3, pio);
			// OR IGNORE leaves an existing row for the package untouched. executeInsert() then
			// returns -1 and insert reports false, so changing a stored entry needs update().
			if (stmtInsert.executeInsert() < 0)
				toReturn = false;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);			
			toReturn = false;
		}
		return toReturn;
	}	

	/**
	 * update the given packagaeName,inputType and ime options in the database
	 * 
	 * @param packagaeName 
	 * 		  the package name
	 * @param inputType 
	 * 		  the input type
	 * @param pio
	 * 		  the ime options
	 * @return true, if at least one row was updated
	 */
	public synchronized boolean update(String packagaeName,int inputType,String pio) {
		boolean toReturn = true;
		try {
			stmtUpdate.clearBindings();
			stmtUpdate.bindLong(1, inputType);
			// As in insert(), a null package name throws on binding, and the call returns false.
			// A null pio is stored as NULL.
			if (pio == null) stmtUpdate.bindNull(2); else stmtUpdate.bindString(2, pio);
			stmtUpdate.bindString(3, packagaeName);
			// Zero rows changed means the package has no row. update never creates one.
			if (stmtUpdate.executeUpdateDelete() < 1)
				toReturn = false;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			toReturn = false;
		}
		return toReturn;
	}

	/**
	 * Deletes the records having packagaeName value
	 * 
	 * @param packageName
	 *            the name of the packageName
	 * @return true, if successful
	 */
	public synchronized boolean delete(String packageName) {
		boolean toReturn = false;
		try {
			stmtDelete.clearBindings();
			stmtDelete.bindString(1,packageName);
			// package_name is the primary key, so at most one row is removed. An absent name
			// reports false.
			if (1 == stmtDelete.executeUpdateDelete())
				toReturn = true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			toReturn = false;
		}
		return toReturn;
	}
}

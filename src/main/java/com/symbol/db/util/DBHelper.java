package com.symbol.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the keyboard API database and creates the tables named in EKBContracts; an upgrade drops
 * them and creates them again.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EKBContracts.CREATE_TABLE_DISABLE);
        db.execSQL(EKBContracts.CREATE_TABLE_INPUT_METHOD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(EKBContracts.DROP_TABLE_DISABLE);
        db.execSQL(EKBContracts.DROP_TABLE_INPUT_METHOD);
        onCreate(db);
    }
}

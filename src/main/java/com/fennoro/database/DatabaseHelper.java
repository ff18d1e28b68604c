/*
 * SQLiteOpenHelper that creates the message and friend tables when the database file is first made
 * or its version rises. Each CREATE runs in its own try block, so a failure on one table still
 * lets the other be created.
 */
package com.fennoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database = null;
    private Context context;

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (database == null)
            database = db;

        try {
            db.execSQL(MessageDao.createTableSql());
        } catch (Exception e) {
            Log.e("DBHelper", "MessageDB db existed");
        }
        try {
            db.execSQL(FriendDao.createTableSql());
        } catch (Exception e) {
            Log.e("DBHelper", "MessageDB db existed");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running onCreate only adds tables that are missing, because the SQL uses IF NOT
        // EXISTS. Existing tables keep their columns and rows.
        onCreate(db);
    }
}

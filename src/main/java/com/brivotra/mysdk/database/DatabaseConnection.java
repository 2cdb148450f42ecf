package com.brivotra.mysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the one writable database of the app. The database is null until open() has returned,
 * which matters for DAOs built inside the helper's onCreate/onUpgrade: they get the database as
 * an argument instead.
 */
public class DatabaseConnection {

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    public DatabaseConnection(Context context, DatabaseHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    /**
     * True when the database file is on disk. Call it before open(), which creates the file.
     */
    public boolean checkDatabaseExisted(Context context) {
        return context.getDatabasePath(mDatabaseHelper.getDatabaseName()).exists();
    }

    /**
     * Opens (and creates or upgrades) the database.
     */
    public void open() {
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
        mDatabase = null;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }
}

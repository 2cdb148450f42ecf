package com.brivotra.mysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper on the file and version given by a ConfigDatabase. The app supplies
 * onCreate and onUpgrade.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, ConfigDatabase config) {
        super(context, config.getDatabaseName(), null, config.getDatabaseVersion());
    }
}

package com.brivotra.mysdk.database;

/**
 * Name and schema version of the database file.
 */
public class ConfigDatabase {

    private String mDatabaseName;
    private int mDatabaseVersion;

    public ConfigDatabase(String databaseName, int databaseVersion) {
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public int getDatabaseVersion() {
        return mDatabaseVersion;
    }
}

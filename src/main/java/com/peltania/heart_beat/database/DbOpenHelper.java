/*
 * Supplies the SQLite open helper for BaseDatabase. When the database file is first created, it
 * runs each statement in createStatements, which creates tbl_bpm with the same columns that
 * resetTable recreates.
 */
package com.peltania.heart_beat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final  class DbOpenHelper extends SQLiteOpenHelper {


    private static String currentDbName = null;
    private Context context;

    /**
     * The entries are held as Object and turned into SQL with toString, so each one must print as
     * a complete statement.
     */
    Object[] createStatements = new Object[]{
            "CREATE TABLE IF NOT EXISTS tbl_bpm(_id INTEGER PRIMARY KEY AUTOINCREMENT, bpm INTEGER,datetime LONG)"};

    public DbOpenHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);

        currentDbName = dbName;
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {

        if (createStatements == null)
            throw new RuntimeException("SP table string array is not provided");


        for (Object statement : createStatements) {

            database.execSQL(statement.toString());
        }
    }

    /**
     * Empty, so a version increase leaves existing tables unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}

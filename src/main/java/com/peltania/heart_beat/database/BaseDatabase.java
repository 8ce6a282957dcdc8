/*
 * Shares one SQLite connection behind reference counting. getDatabase opens the connection on
 * first use and counts an acquire in the process-wide ConnectionTracker. close counts a release
 * and closes the connection and helper only when the count is back at zero. The SQL helpers use
 * the open connection, so getDatabase must be called first.
 */
package com.peltania.heart_beat.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDatabase {
    private SQLiteOpenHelper helper = null;
    private SQLiteDatabase database = null;

    int dbVersion = 3;
    String dbName = "supertools_db";

    ConnectionTracker tracker = null;

    public BaseDatabase(Context context) {

        helper = new DbOpenHelper(context, dbName, dbVersion);

        tracker = ConnectionTracker.getInstance();
    }

    public final synchronized SQLiteDatabase getDatabase() {

        if (database == null) {

            database = helper.getReadableDatabase();
        }

        tracker.acquire();

        return database;
    }

    protected final void execSql(String sql) {

        // Failures are swallowed, as in execSqlSafe, and that includes a null database.
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public synchronized void close() {

        tracker.release();

        if (tracker.isIdle()) {

            if (database != null) {

                database.close();

                database = null;
            }

            helper.close();
        }
    }

    protected final void execSqlSafe(String sql) {

        try {

            database.execSQL(sql);

        } catch (Exception e) {
        }
    }

    protected final Cursor rawQuery(String query) {

        // Unlike the exec helpers, this one lets errors reach the caller.
        return database.rawQuery(query, null);
    }
}

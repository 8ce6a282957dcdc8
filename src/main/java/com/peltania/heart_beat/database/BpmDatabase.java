package com.peltania.heart_beat.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A single shared instance. The context of the first getInstance call is the one kept.
 */
public final class BpmDatabase extends BaseDatabase {

    SQLiteDatabase connection = null;
    private BpmDatabase(Context context) {
        super(context);

        // This acquire is never released, so connection stays open until a caller closes once more
        // than it opened; close then drops this instance.
        connection = this.getDatabase();

    }

    private static BpmDatabase instance = null;

    public static synchronized BpmDatabase getInstance(Context context) {

        if (instance == null) {

            instance = new BpmDatabase(context);
        }

        return instance;
    }

    @Override
    public final void close() {

        super.close();
        // Back at zero the connection is closed, so the next getInstance opens a fresh one.
        if (tracker.isIdle()) {
            instance = null;
        }
    }

    public final Cursor query(String sql) {

        return  connection.rawQuery(sql, null);

    }
}

/*
 * Stores, trims and summarizes heart-rate readings in tbl_bpm. Each method takes the BpmDatabase
 * singleton, calls getDatabase to count an acquire, runs its SQL and calls close to count the
 * release, keeping the shared count balanced. insertBpm counts the rows first, which opens and
 * closes on its own, so the table stays at 30 rows once full. Errors are swallowed, and each
 * method then returns its default: nothing written, false, an empty list or 0.
 */
package com.peltania.heart_beat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.peltania.heart_beat.R;
import com.peltania.heart_beat.adapter.HeartRateItem;
import com.peltania.heart_beat.util.AdUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class BpmRecords {

    public static void insertBpm(Context context, long time_date, int bpm) {
        try {
            // The count is taken before the insert so the limit check sees only the existing rows.
            // A failed count returns 0 and skips trimming.
            int currentCount = countRecords(context);

            BpmDatabase bpmDatabase = BpmDatabase.getInstance(context);
            bpmDatabase.getDatabase();

            // At 30 or more rows the smallest _id is deleted, which under AUTOINCREMENT is the
            // earliest insert. Example: with 30 rows, one is deleted and one inserted, leaving 30.
            if (currentCount >= 30) {

                String deleteQuery = "Delete from tbl_bpm where _id IN (Select min(_id) from tbl_bpm)";

                bpmDatabase.execSqlSafe(deleteQuery);
            }

            ContentValues values = new ContentValues();

            values.put("datetime", time_date);
            values.put("bpm", bpm);

            // Writes through the connection opened in the BpmDatabase constructor. datetime is
            // stored as passed, and loadHistory later reads it with setTimeInMillis.
            bpmDatabase.connection.insert("tbl_bpm", null, values);

            bpmDatabase.close();
        } catch (Exception e) {
        }
    }


    public static boolean resetTable(Context context) {
        boolean status = false;
        try {
            BpmDatabase bpmDatabase = BpmDatabase.getInstance(context);
            bpmDatabase.getDatabase();

            String deleteQuery = "DROP TABLE IF EXISTS tbl_bpm";

            // rawQuery defers execution, so the DROP runs when the cursor is first moved below. It
            // returns no row, so moveToNext is false and the table is recreated with the schema
            // DbOpenHelper uses.
            Cursor cursor = bpmDatabase.rawQuery(deleteQuery);

            if (cursor != null && !cursor.moveToNext()) {

                bpmDatabase.execSql("CREATE TABLE IF NOT EXISTS tbl_bpm(_id INTEGER PRIMARY KEY AUTOINCREMENT, bpm INTEGER,datetime LONG)");
            }
            cursor.close();

            bpmDatabase.close();

            // True once the drop, the recreate and the close have all been reached without an
            // exception.
            status = true;

        } catch (Exception e) {
        }
        return status;
    }


    public static ArrayList loadHistory(Context context) {
        ArrayList list = new ArrayList();
        try {
            BpmDatabase bpmDatabase = BpmDatabase.getInstance(context);
            bpmDatabase.getDatabase();

            // Newest first, since a larger _id means a later insert.
            String selectQuery = "select *  from tbl_bpm ORDER BY _id DESC";

            Cursor cursor = bpmDatabase.query(selectQuery);

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    HeartRateItem rateItem = new HeartRateItem();

                    rateItem.setRate(cursor.getInt(cursor.getColumnIndex("bpm")));
                    String day = "";

                    final long mills = cursor.getLong(cursor.getColumnIndex("datetime"));

                    // The formatter and calendar use the default locale and time zone, so the date
                    // text follows the device settings.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mills);
                    // Starts with the Sunday label. The switch below rewrites it for every
                    // DAY_OF_WEEK value from 1 to 7, so this default is always overwritten.
                    day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.sun);
                    switch (cal.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:
                            day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.mon);
                            break;
                        case Calendar.TUESDAY:
                            day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.tue);
                            break;
                        case Calendar.WEDNESDAY:
                            day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.wed);
                            break;
                        case Calendar.THURSDAY:
                            day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.thu);
                            break;
                        case Calendar.FRIDAY:
                            day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.fri);
                            break;
                        case Calendar.SATURDAY:
                            day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.sat);
                            break;
                        case Calendar.SUNDAY:
                            day = dateFormat.format(cal.getTime()) + "( " + context.getResources().getString(R.string.sun);
                            break;
                    }
                    // The result is the yyyy/MM/dd date, then "( ", the weekday label and " )",
                    // then three spaces and the time from AdUtils.formatTime with hh:mm:ss aa.
                    day += " )";
                    rateItem.setDate(day + "   " + AdUtils.formatTime(mills, "hh:mm:ss aa"));

                    list.add(rateItem);
                }

                cursor.close();
            }

            if (bpmDatabase != null) {

                bpmDatabase.close();
            }

        } catch (Exception e) {
        }
        return list;
    }


    public static long averageBpm(Context context) {
        long bpm = 0;
        try {
            BpmDatabase bpmDatabase = BpmDatabase.getInstance(context);
            bpmDatabase.getDatabase();

            // AVG yields a real that getInt truncates; for example, readings 70 and 75 average
            // 72.5 and return 72. An empty table gives NULL, which is read as 0.
            String selectQuery = "select AVG ( bpm )  from tbl_bpm";

            Cursor cursor = bpmDatabase.query(selectQuery);

            // An aggregate returns one row even on an empty table, so this branch is taken and
            // closes the cursor.
            if (cursor.moveToFirst()) {

                bpm = cursor.getInt(0);

                cursor.close();
            }

            if (bpmDatabase != null) {

                bpmDatabase.close();
            }
        } catch (Exception e) {

        }
        return bpm;
    }

    public static long maxBpm(Context context) {
        long bpm = 0;
        try {
            BpmDatabase bpmDatabase = BpmDatabase.getInstance(context);
            bpmDatabase.getDatabase();

            // Gives NULL on an empty table, which is returned as 0 like in averageBpm.
            String selectQuery = "select MAX ( bpm )  from tbl_bpm";

            Cursor cursor = bpmDatabase.query(selectQuery);

            if (cursor.moveToFirst()) {

                bpm = cursor.getInt(0);

                cursor.close();
            }

            if (bpmDatabase != null) {

                bpmDatabase.close();
            }
        } catch (Exception e) {

        }
        return bpm;
    }

    public static long minBpm(Context context) {
        long bpm = 0;
        try {
            BpmDatabase bpmDatabase = BpmDatabase.getInstance(context);
            bpmDatabase.getDatabase();

            // Read the same way as in maxBpm; an empty table also yields 0, which cannot be told
            // apart from a stored 0.
            String selectQuery = "select Min ( bpm )  from tbl_bpm";

            Cursor cursor = bpmDatabase.query(selectQuery);

            if (cursor.moveToFirst()) {

                bpm = cursor.getInt(0);

                cursor.close();
            }

            if (bpmDatabase != null) {

                bpmDatabase.close();
            }
        } catch (Exception e) {

        }
        return bpm;
    }


    private static int countRecords(Context context) {
        int numberOfHit = 0;
        try {
            BpmDatabase bpmDatabase = BpmDatabase.getInstance(context);
            bpmDatabase.getDatabase();

            // COUNT(bpm) counts only rows with a non-null bpm, and insertBpm always supplies one.
            String countQuery = "select COUNT ( bpm )  from tbl_bpm";


            Cursor cursor = bpmDatabase.query(countQuery);

            if (cursor.moveToFirst()) {

                numberOfHit = (int) cursor.getLong(0);

                cursor.close();
            }

            if (bpmDatabase != null) {

                bpmDatabase.close();
            }
        } catch (Exception e) {
        }
        return numberOfHit;
    }
}

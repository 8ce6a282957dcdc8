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

/**
 * Static helpers over tbl_bpm. Each one opens through the shared BpmDatabase and closes again.
 * Every failure is swallowed into a default result.
 */
public final class BpmRecords {

    /**
     * Keeps at most 30 rows. From 30 upward, the row with the lowest _id is deleted before the
     * insert, so 30 rows stay 30.
     */
    public static void insertBpm(Context context, long time_date, int bpm) {
        try {
            // The count comes first, through its own open and close. If counting fails it returns
            // 0 and no row is trimmed.
            int currentCount = countRecords(context);

            BpmDatabase adRecorderDb = BpmDatabase.getInstance(context);
            adRecorderDb.getDatabase();

            if (currentCount >= 30) {

                String deleteQuery = "Delete from tbl_bpm where _id IN (Select min(_id) from tbl_bpm)";

                adRecorderDb.execSqlSafe(deleteQuery);
            }

            ContentValues values = new ContentValues();

            values.put("datetime", time_date);
            values.put("bpm", bpm);

            adRecorderDb.database2.insert("tbl_bpm", null, values);

            adRecorderDb.close();
        } catch (Exception e) {
        }
    }


    /**
     * Drops tbl_bpm and recreates it with the same schema as DbOpenHelper. Returns true only when
     * no exception was thrown.
     */
    public static boolean resetTable(Context context) {
        boolean status = false;
        try {
            BpmDatabase adRecorderDb = BpmDatabase.getInstance(context);
            adRecorderDb.getDatabase();

            String deleteQuery = "DROP TABLE IF EXISTS tbl_bpm";

            Cursor cursor = adRecorderDb.rawQuery(deleteQuery);

            // Moving the cursor makes it run the DROP. The DROP yields no row, so moveToNext is
            // false and the table is recreated.
            if (cursor != null && !cursor.moveToNext()) {

                adRecorderDb.execSql("CREATE TABLE IF NOT EXISTS tbl_bpm(_id INTEGER PRIMARY KEY AUTOINCREMENT, bpm INTEGER,datetime LONG)");
            }
            cursor.close();

            adRecorderDb.close();

            status = true;

        } catch (Exception e) {
        }
        return status;
    }


    /**
     * Lists records newest first. Each item's date reads "yyyy/MM/dd( <weekday> )   hh:mm:ss aa".
     * On failure, the items read so far are returned.
     */
    public static ArrayList loadHistory(Context context) {
        ArrayList list = new ArrayList();
        try {
            BpmDatabase adRecorderDb = BpmDatabase.getInstance(context);
            adRecorderDb.getDatabase();

            String selectQuery = "select *  from tbl_bpm ORDER BY _id DESC";

            Cursor cursor = adRecorderDb.query(selectQuery);

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    HeartRateItem rateItem = new HeartRateItem();

                    rateItem.setRate(cursor.getInt(cursor.getColumnIndex("bpm")));
                    String day = "";

                    final long mills = cursor.getLong(cursor.getColumnIndex("datetime"));

                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mills);
                    // The Sunday label is only a default; every weekday case below replaces it.
                    day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.sun);
                    switch (cal.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:
                            day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.mon);
                            break;
                        case Calendar.TUESDAY:
                            day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.tue);
                            break;
                        case Calendar.WEDNESDAY:
                            day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.wed);
                            break;
                        case Calendar.THURSDAY:
                            day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.thu);
                            break;
                        case Calendar.FRIDAY:
                            day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.fri);
                            break;
                        case Calendar.SATURDAY:
                            day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.sat);
                            break;
                        case Calendar.SUNDAY:
                            day = df2.format(cal.getTime()) + "( " + context.getResources().getString(R.string.sun);
                            break;
                    }
                    day += " )";
                    long dateMills = cursor.getLong(cursor.getColumnIndex("datetime"));
                    rateItem.setDate(day + "   " + AdUtils.formatTime(dateMills, "hh:mm:ss aa"));

                    list.add(rateItem);
                }

                cursor.close();
            }

            if (adRecorderDb != null) {

                adRecorderDb.close();
            }

        } catch (Exception e) {
        }
        return list;
    }


    /**
     * getInt truncates the average, so 72.6 becomes 72. Returns 0 on failure.
     */
    public static long averageBpm(Context context) {
        long time = 0;
        try {
            BpmDatabase adRecorderDb = BpmDatabase.getInstance(context);
            adRecorderDb.getDatabase();

            String selectQuery = "select AVG ( bpm )  from tbl_bpm";

            Cursor cursor = adRecorderDb.query(selectQuery);

            if (cursor.moveToFirst()) {

                time = cursor.getInt(0);

                cursor.close();
            }

            if (adRecorderDb != null) {

                adRecorderDb.close();
            }
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Highest stored bpm, or 0 on failure.
     */
    public static long maxBpm(Context context) {
        long time = 0;
        try {
            BpmDatabase adRecorderDb = BpmDatabase.getInstance(context);
            adRecorderDb.getDatabase();

            String selectQuery = "select MAX ( bpm )  from tbl_bpm";

            Cursor cursor = adRecorderDb.query(selectQuery);

            if (cursor.moveToFirst()) {

                time = cursor.getInt(0);

                cursor.close();
            }

            if (adRecorderDb != null) {

                adRecorderDb.close();
            }
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Lowest stored bpm, or 0 on failure.
     */
    public static long minBpm(Context context) {
        long time = 0;
        try {
            BpmDatabase adRecorderDb = BpmDatabase.getInstance(context);
            adRecorderDb.getDatabase();

            String selectQuery = "select Min ( bpm )  from tbl_bpm";

            Cursor cursor = adRecorderDb.query(selectQuery);

            if (cursor.moveToFirst()) {

                time = cursor.getInt(0);

                cursor.close();
            }

            if (adRecorderDb != null) {

                adRecorderDb.close();
            }
        } catch (Exception e) {

        }
        return time;
    }


    private static int countRecords(Context context) {
        int numberOfHit = 0;
        try {
            BpmDatabase adRecorderDb = BpmDatabase.getInstance(context);
            adRecorderDb.getDatabase();

            // COUNT(bpm) counts only rows whose bpm is not null.
            String countQuery = "select COUNT ( bpm )  from tbl_bpm";


            Cursor cursor = adRecorderDb.query(countQuery);

            if (cursor.moveToFirst()) {

                numberOfHit = (int) cursor.getLong(0);

                cursor.close();
            }

            if (adRecorderDb != null) {

                adRecorderDb.close();
            }
        } catch (Exception e) {
        }
        return numberOfHit;
    }
}

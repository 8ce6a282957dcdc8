/*
 * Tests the history screen reached from the main screen. Readings are written through BpmRecords
 * as the measuring screen would write them, and then the list rows, the min/max/average summary
 * and the Clear dialog are read back. Each test first clears the database singletons, so no store
 * or open connection carries over from an earlier test. One test closes the shared database before
 * storing, to show that later writes still succeed. Another stores 35 readings and finds 30 kept.
 */
package com.peltania.heart_beat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltania.heart_beat.Phone;
import com.peltania.heart_beat.R;
import com.peltania.heart_beat.database.BpmDatabase;
import com.peltania.heart_beat.database.BpmRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void phone() throws Exception {
        // Without this, the static database instance from an earlier test's app would still be in
        // use.
        Phone.freshStart();
    }

    /** Stores readings as the measuring screen does, at 09:30 and on, on Tuesday 2026/12/15. */
    private static void store(int... readings) {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, 15, 9, 30, 0);
        for (int bpm : readings) {
            BpmRecords.insertBpm(RuntimeEnvironment.getApplication(), time.getTimeInMillis(), bpm);
            // One minute apart: 64 at 09:30, 72 at 09:31, 80 at 09:32.
            time.add(Calendar.MINUTE, 1);
        }
    }

    /** Opens the history screen through the main screen's History button. */
    private static HeartBeatHistoryActivity openHistory() {
        Phone.grantCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.tap(main, main.getString(R.string.history));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HeartBeatHistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HeartBeatHistoryActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String row(HeartBeatHistoryActivity screen, int position) {
        ListView list = screen.findViewById(R.id.sliderListView);
        // A null convertView makes the adapter build a fresh row, so each call reads that
        // position's own data.
        View view = list.getAdapter().getView(position, null, list);
        return text(view, R.id.beatDate) + " " + text(view, R.id.beatRate);
    }

    private static String summary(HeartBeatHistoryActivity screen) {
        View root = screen.getWindow().getDecorView();
        return text(root, R.id.value_min_heart_rate) + " " + text(root, R.id.value_max_heart_rate) + " "
                + text(root, R.id.value_aver_heart_rate);
    }

    private static void answerClear(HeartBeatHistoryActivity screen, int button) {
        Phone.tap(screen, screen.getString(R.string.clear));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // BUTTON_NEGATIVE and BUTTON_POSITIVE pick the dialog's cancel and OK buttons; idling lets
        // the answer's work finish.
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void readingsAreListedNewestFirstWithTheirSummaryAndClearedOnlyOnOk() {
        store(64, 72, 80);
        HeartBeatHistoryActivity screen = openHistory();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.sliderListView)).getAdapter();
        assertEquals(3, adapter.getCount());
        // The newest reading comes first, so position 0 is 09:32 and position 2 is 09:30.
        assertEquals("2026/12/15( Tue )   09:32:00 AM 80bpm", row(screen, 0));
        assertEquals("2026/12/15( Tue )   09:30:00 AM 64bpm", row(screen, 2));
        // Min 64, max 80, and the mean of 64, 72 and 80 is 72.
        assertEquals("64bpm 80bpm 72bpm", summary(screen));

        answerClear(screen, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, adapter.getCount());
        assertEquals(3, BpmRecords.loadHistory(screen).size());

        answerClear(screen, DialogInterface.BUTTON_POSITIVE);
        // The same adapter object shows 0 rows, so the list is emptied in place.
        assertEquals(0, adapter.getCount());
        assertEquals(0, BpmRecords.loadHistory(screen).size());
        assertEquals("0bpm 0bpm 0bpm", summary(screen));
    }

    @Test
    public void readingsAreStillStoredAfterACallerClosesTheSharedDatabase() {
        BpmDatabase shared = BpmDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Opens and closes a cursor, then closes the shared instance, before any reading is
        // stored.
        shared.query("select * from tbl_bpm").close();
        shared.close();
        store(72);
        assertEquals(1, BpmRecords.loadHistory(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void onlyTheNewest30ReadingsAreKept() {
        int[] readings = new int[35];
        for (int i = 0; i < readings.length; i++) {
            readings[i] = 60 + i;
        }
        // Readings 60 to 94 go in; the newest 30 are 65 to 94, whose mean of 79.5 shows as 79.
        store(readings);
        HeartBeatHistoryActivity screen = openHistory();
        assertEquals(30, ((ListView) screen.findViewById(R.id.sliderListView)).getAdapter().getCount());
        assertEquals("65bpm 94bpm 79bpm", summary(screen));
    }
}

/*
 * Handles OK in the clear-history dialog: it asks BpmRecords to reset the table and, on success,
 * empties the activity's list and resets its three summary labels.
 */
package com.peltania.heart_beat.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.peltania.heart_beat.R;
import com.peltania.heart_beat.database.BpmRecords;

final class ClearConfirmListener implements DialogInterface.OnClickListener {
    final HeartBeatHistoryActivity activity;

    ClearConfirmListener(HeartBeatHistoryActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The screen is cleared only if the table reset succeeded. Otherwise a long toast is
        // shown and the list stays.
        if (BpmRecords.resetTable(activity)) {
            this.activity.records.clear();
            // The adapter already holds this same list, so notifyDataSetChanged is what redraws it
            // as empty.
            this.activity.adapter.setItems(this.activity.records);
            this.activity.adapter.notifyDataSetChanged();
            // Uses the same number-plus-bpm format that onCreate writes, showing zero.
            this.activity.avgText.setText("0bpm");
            this.activity.maxText.setText("0bpm");
            this.activity.minText.setText("0bpm");
        } else {
            Toast.makeText(this.activity, activity.getResources().getString(R.string.clear_data_error_msg), Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows past heart-rate readings from BpmRecords as a list under average, minimum and maximum
 * labels, and lets the user wipe them through a confirmation dialog. The records list is shared
 * with the adapter, and ClearConfirmListener reads and changes these package-private fields
 * directly when the wipe succeeds.
 */
package com.peltania.heart_beat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltania.heart_beat.R;
import com.peltania.heart_beat.adapter.HeartRateAdapter;
import com.peltania.heart_beat.database.BpmRecords;

import java.util.ArrayList;

public class HeartBeatHistoryActivity extends Activity {
    TextView minText, maxText, avgText;
    HeartRateAdapter adapter;
    /**
     * The same list object the adapter holds; changes to it show after notifyDataSetChanged.
     */
    ArrayList records = new ArrayList();   // HeartRateItem

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_heart_beat_history);
        this.maxText = ((TextView) findViewById(R.id.value_max_heart_rate));
        this.minText =((TextView) findViewById(R.id.value_min_heart_rate));
        this.avgText = ((TextView) findViewById(R.id.value_aver_heart_rate));
        ListView listView = (ListView) findViewById(R.id.sliderListView);
        this.adapter = new HeartRateAdapter(this, this.records);
        listView.setAdapter(this.adapter);
        // The summary figures are read from BpmRecords separately from the history list, each
        // followed by a bpm suffix.
        this.avgText.setText(BpmRecords.averageBpm(this) + "bpm");
        this.minText.setText(BpmRecords.minBpm(this) + "bpm");
        this.maxText.setText(BpmRecords.maxBpm(this) + "bpm");
        this.records.clear();
        this.records.addAll(BpmRecords.loadHistory(this));
        this.adapter.setItems(this.records);
        this.adapter.notifyDataSetChanged();
    }

    public void onClearBPM(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only OK or Cancel closes it; OK goes to
        // ClearConfirmListener and Cancel to ClearCancelListener.
        builder.setMessage(this.getResources().getString(R.string.step_alert)).setCancelable(false).setPositiveButton(this.getResources().getString(R.string.ok), new ClearConfirmListener(this)).setNegativeButton(this.getResources().getString(R.string.cancel), new ClearCancelListener(this));
        builder.create().show();
    }
}

/*
 * Runs one camera heart-rate measurement per screen instance and drives its display. onResume
 * checks the camera permission on Android 6 and later, asks for it with request code 10 if
 * missing, and otherwise starts the HeartRateDetector preview; onRequestPermissionsResult either
 * closes the screen or relaunches it. The detector then calls onFrameStats and onBpmSample, which
 * update the icon, beep, live number, countdown and graph. The flags active and readingStored,
 * together with lastBpm, keep the graph and the stored reading to one finished session, and
 * interstitial and banner ads are loaded alongside.
 */
package com.peltania.heart_beat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltania.heart_beat.R;
import com.peltania.heart_beat.camera.HeartRateDetector;
import com.peltania.heart_beat.camera.HeartRateListener;
import com.peltania.heart_beat.database.BpmRecords;
import com.peltania.heart_beat.util.AdUtils;
import com.peltania.heart_beat.util.Prefs;
import com.peltania.heart_beat.view.HeartBeatGraphView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Measurement screen. It gets beats and samples from HeartRateDetector, shows the live bpm
 * and graph, and stores one reading after 15 seconds.
 */
public class MainActivity extends AppCompatActivity implements HeartRateListener {
    /**
     * Source of the callbacks below; built in onCreate from the hidden SurfaceView, and its
     * preview is stopped when a reading is stored and in onDestroy.
     */
    HeartRateDetector heartSensor;

    int requestCode = 1;
    /**
     * Permissions checked in onResume; any not yet granted are requested together.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA};

    // UI
    View resultLayout;
    /**
     * Set once a reading is stored, so further calls to onFrameStats skip the insert; cleared in
     * onCreate and when onResume starts a stopped preview.
     */
    public boolean readingStored;
    TextView heartBeatText;
    TextView heartBeatResultText;
    TextView statusText;
    HeartBeatGraphView graphView;
    AtomicBoolean busy;

    String[] sexList;
    String[] positionList;
    ImageView heartIcon;
    private FrameLayout rootLayout;
    SoundPool soundPool;
    int beepSoundId;
    LinearLayout graphLayout;

    /**
     * Posts resetIconTask after each beat; a no-argument Handler uses the looper of the thread
     * that creates it.
     */
    final Handler uiHandler = new Handler();
    /**
     * True from the start of a session in onResume until the reading is stored; onBpmSample drops
     * graph points while it is false.
     */
    boolean active = false;
    private Timer timer = null;

    String label = "";
    private final int sampleLimit = 100;
    private final int sampleMin = 10;
    /**
     * -2 means no valid bpm yet; it only ever changes to a positive bpm seen at 15 seconds or
     * later.
     */
    private int lastBpm;
    private InterstitialAd interstitialAd;

    /**
     * Called from onCreate and again by MainAdListener each time the interstitial is closed.
     */
    final void loadInterstitialAd() {
        interstitialAd.loadAd((new AdRequest.Builder()).build());
    }

    /**
     * Writes to the result number once the result layout is showing, otherwise to the live number.
     */
    private void showBpm(int bpm) {
        if (resultLayout.getVisibility() == View.VISIBLE)
            heartBeatResultText.setText(String.valueOf(bpm));
        else
            heartBeatText.setText(String.valueOf(bpm));
    }

    @Override
    public final void onFrameStats(int bpm, final int seconds) {
        // Switches to the measuring icon on each call; resetIconTask switches it back.
        heartIcon.setImageResource(R.drawable.beat_icon_measure);
        // The beep plays only when the beep_sound preference is on, using the sound loaded in
        // onCreate.
        if (Prefs.getBooleanPref(this, "beep_sound"))
            soundPool.play(beepSoundId, 1.0F, 1.0F, 1, 0, 1.0F);

        // Puts the normal icon back after 200 ms, so each beat gives one short blink.
        uiHandler.postDelayed(resetIconTask, 200);
        // A zero or negative bpm leaves the last shown number in place.
        if (bpm > 0)
            showBpm(bpm);

        // Example: at 9 seconds the status reads the measuring text followed by (6 sec left )...;
        // below 5 seconds the initial status is shown.
        if (seconds >= 5) {
            statusText.setText(this.getString(R.string.bpm_measuring_status) + "(" + (15 - seconds) + " sec left )...");
        } else
            statusText.setText(this.getString(R.string.bpm_initial_status));

        // Example: seconds 16 with bpm 72 sets lastBpm to 72; seconds 14 leaves lastBpm unchanged
        // even for a positive bpm.
        if (seconds >= 15 && bpm > 0)   // update bpm
            this.lastBpm = bpm;

        // after 15 seconds with a valid reading, finish the measurement once
        if (seconds >= 15 && this.lastBpm > -2 && !readingStored) {

            // Turning active off first stops later samples from reaching the graph, and setting
            // readingStored makes any further call with 15 seconds or more skip this block.
            active = false;
            this.graphView.reset();
            readingStored = true;
            heartSensor.stopPreview();
            // record bpm
            BpmRecords.insertBpm(this, System.currentTimeMillis(), this.lastBpm);
            AdUtils.loadInterstitial(this);
            // The result layout is made visible before showBpm so the value goes into the result
            // text.
            resultLayout.setVisibility(View.VISIBLE);
            showBpm(this.lastBpm);
            AdUtils.showBannerAd(this, (LinearLayout) findViewById(R.id.layout_addview));
            return;
        }
    }

    @Override
    public final void onBpmSample(long time, float value) {
        if (active)
            this.graphView.addPoint(time, value);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    // switch activity
    public void onClickHistory(View view) {
        this.startActivity(new Intent(this, HeartBeatHistoryActivity.class));
    }

    public void onClickInfo(View view) {
        this.startActivity(new Intent(this, HelpActivity.class));
    }

    public void onClickSetting(View view) {
        this.startActivity(new Intent(this, HeartbeatSettingsActivity.class));
    }

    /**
     * Starts a fresh instance and finishes this one, so the flags and lastBpm start again from
     * onCreate.
     */
    public void onClickTry(View view) {
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Window features must be requested before setContentView, which follows below; requesting
        // them after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen stays on during the measurement.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The inflated monitor layout is wrapped in a white FrameLayout that becomes the content
        // view, so the findViewById calls below can find its views.
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(AdUtils.inflateMonitorLayout(this));
        this.rootLayout = layout;

        this.setContentView(this.rootLayout);
        this.heartBeatText = ((TextView) findViewById(R.id.heart_beat));
        this.heartBeatResultText = ((TextView) findViewById(R.id.heart_beat_result));
        this.heartIcon = ((ImageView) findViewById(R.id.heart_icon));
        graphView = (HeartBeatGraphView) findViewById(R.id.graphView);
        this.statusText = ((TextView) findViewById(R.id.bpm_status));
        graphLayout = (LinearLayout) findViewById(R.id.graphView_layout);
        this.resultLayout = findViewById(R.id.result_layout);
        readingStored = false;
        // -2 is the no-reading marker tested in onFrameStats.
        lastBpm = -2;
        this.busy = new AtomicBoolean();
        Resources resources = this.getResources();
        sexList = resources.getStringArray(R.array.sex_list);
        positionList = resources.getStringArray(R.array.user_position_list);

        SurfaceView surface = (SurfaceView) findViewById(R.id.hiddenSurfaceView);
        // The detector gets the hidden surface, this activity and the current display rotation;
        // setListener then routes its callbacks to this activity.
        heartSensor = new HeartRateDetector(surface, this, getWindowManager().getDefaultDisplay().getRotation());
        heartSensor.setListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id_inter));
        interstitialAd.setAdListener(new MainAdListener(this));
        // Loaded at once; MainAdListener repeats the load after each close.
        loadInterstitialAd();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Up to 10 beeps can overlap.
            AudioAttributes attributes = (new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_GAME).build();
            soundPool = (new SoundPool.Builder()).setMaxStreams(10).setAudioAttributes(attributes).build();
        } else {
            // Before API 21 the constructor is used instead.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }

        // The returned id is what onFrameStats plays; SoundPool loads asynchronously, so a play
        // call made before loading finishes may stay silent.
        beepSoundId = soundPool.load(this, R.raw.beep, 1);
    }

    protected void onDestroy() {
        // The camera and the sound pool are held from onCreate on, so they go with the screen.
        heartSensor.stopPreview();
        soundPool.release();
        this.rootLayout = null;
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int code, String[] requested, int[] grantResults) {
        // Only request code 10, the code onResume uses, is handled; other codes do nothing.
        switch (code) {
            case 10:
                // An empty result array, as when the request is interrupted, leaves the screen as
                // it is.
                if (grantResults.length > 0) {
                    int index = 0;

                    // Example: with CAMERA denied, grantResults[0] is not PERMISSION_GRANTED and
                    // the screen finishes; with it granted the loop ends and a fresh MainActivity
                    // replaces this one, whose onResume then starts the preview.
                    for (int count = requested.length; index < count; ++index) {
                        // Any result other than PERMISSION_GRANTED closes the screen.
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                            this.finish();
                            return;
                        }
                    }
                    // all granted: restart the measurement screen
                    this.startActivity(new Intent(this, MainActivity.class));
                    this.finish();
                    return;
                }
            default:
        }
    }

    public void onResume() {
        super.onResume();
        // The status and live number are reset on every resume, even when the result is showing.
        this.statusText.setText(this.getString(R.string.bpm_initial_status));
        this.heartBeatText.setText("0");
        // With a result showing, no permission check or new session happens, so returning from
        // another screen keeps the result.
        if (resultLayout.getVisibility() != View.VISIBLE) {
            boolean granted = true;
            String[] required = this.permissions;
            // Runtime permission checks exist only from Android 6; before that the code treats the
            // camera as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> missing = new ArrayList<>();
                int index = 0;

                for(int count = required.length; index < count; ++index) {
                    String permission = required[index];
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }

                if (!missing.isEmpty()) {
                    // Code 10 ties this request to onRequestPermissionsResult; no session starts
                    // here, and a grant relaunches the screen from that callback.
                    ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 10);
                    granted = false;
                }
            }

            if (granted) {
                // A new session: graph plotting on, graph cleared and lastBpm back to the
                // no-reading marker.
                active = true;
                graphView.reset();
                lastBpm =-2;

                // Only a stopped preview resets readingStored and starts again, so a running session
                // is not restarted.
                if (!heartSensor.isPreviewing()) {
                    readingStored = false;
                    heartSensor.requestRefresh();
                    heartSensor.startPreview();
                }
            }
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * One task instance, created with the activity, is reposted after every beat.
     */
    Runnable resetIconTask = new ResetIconTask(this);
}

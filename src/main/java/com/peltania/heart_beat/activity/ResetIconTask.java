package com.peltania.heart_beat.activity;

import com.peltania.heart_beat.R;

/**
 * Posted 200 ms after each beat to restore the normal icon.
 */
final class ResetIconTask implements Runnable {
    final MainActivity activity;

    ResetIconTask(MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.heartIcon.setImageResource(R.drawable.beat_icon_normal);
    }
}

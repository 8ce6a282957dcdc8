/*
 * Dismisses the clear-history dialog when Cancel is pressed, leaving the stored readings and the
 * list untouched.
 */
package com.peltania.heart_beat.activity;

import android.content.DialogInterface;

final class ClearCancelListener implements DialogInterface.OnClickListener {
    final HeartBeatHistoryActivity activity;

    ClearCancelListener(HeartBeatHistoryActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

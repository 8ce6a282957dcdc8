/*
 * Detects two device families from the lower-cased build model. One lazily created shared instance
 * caches each substring test in an int flag, so the model is searched at most once per check.
 */
package com.peltania.heart_beat.camera;

import android.os.Build;

public final class DeviceQuirks {

    private static DeviceQuirks instance;

    /**
     * Tri-state cache: -1 means not yet tested, 1 means the model matched and 0 means it did not.
     * isDesireHd uses the same scheme for desireHdFlag.
     */
    private int droidFlag = -1;
    
    private int desireHdFlag = -1;

    /**
     * Lower-cased build model.
     */
    private String model;

    private DeviceQuirks() {
        model = Build.MODEL.toLowerCase();
    }

    public static DeviceQuirks getInstance() {
        if (instance == null) {
            instance = new DeviceQuirks();
        }
        return instance;
    }

    /**
     * @return true if the build model contains "droid"
     */
    public final boolean isDroid() {
        if (droidFlag == -1) {
            if (model.contains("droid")) {
                droidFlag = 1;
            } else {
                droidFlag = 0;
            }
        }

        return droidFlag == 1;
    }

    /**
     * @return true if the build model contains "desire hd"
     */
    public final boolean isDesireHd() {
        if (desireHdFlag == -1) {
            if (model.contains("desire hd")) {
                desireHdFlag = 1;
            } else {
                desireHdFlag = 0;
            }
        }

        return desireHdFlag == 1;
    }
}

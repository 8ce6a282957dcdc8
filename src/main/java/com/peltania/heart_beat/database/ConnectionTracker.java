/*
 * Counts open uses of the shared database for every BaseDatabase through one lazily created
 * instance. acquire and release adjust the count, and isIdle reports whether it is exactly zero.
 */
package com.peltania.heart_beat.database;

final class ConnectionTracker {
    private int openCount = 0;

    static ConnectionTracker instance = null;
    static synchronized ConnectionTracker getInstance() {

        if (instance == null) {

            instance = new ConnectionTracker();
        }
        return instance;
    }

    final void acquire() {
        openCount++;
    }

    final void release() {
        openCount--;
    }

    final boolean isIdle() {
        return (openCount == 0);
    }

}

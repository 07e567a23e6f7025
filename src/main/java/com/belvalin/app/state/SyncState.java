/*
 * Holds one app-wide sync state: -1 means inactive and is the starting value, and 0 means active.
 * The field is public, so it can also be written directly.
 */
package com.belvalin.app.state;

public class SyncState {
    private static final SyncState INSTANCE = new SyncState();

    public int state = -1;

    private SyncState() {
    }

    public static SyncState getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public void markActive() {
        this.state = 0;
    }

    public void markInactive() {
        state = -1;
    }
}

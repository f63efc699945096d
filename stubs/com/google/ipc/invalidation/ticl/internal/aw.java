package com.google.ipc.invalidation.ticl.internal;

/**
 * Stand-in for a recurring task's persisted state message: its delays and backoff state.
 */
public final class aw {
    public final int initialDelayMs;
    public final int timeoutDelayMs;
    private final Object backoffState;

    public aw(int initialDelayMs, int timeoutDelayMs, Object backoffState) {
        this.initialDelayMs = initialDelayMs;
        this.timeoutDelayMs = timeoutDelayMs;
        this.backoffState = backoffState;
    }

    public Object e() {
        return backoffState;
    }
}

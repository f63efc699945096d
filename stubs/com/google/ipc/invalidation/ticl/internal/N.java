/*
 * Three fixed delays, returned by a, d and e.
 */
package com.google.ipc.invalidation.ticl.internal;

/**
 * Stand-in for the invalidation client's configuration message: the delays its tasks use.
 */
public final class N {
    private final int networkTimeoutDelayMs;
    private final int heartbeatIntervalMs;
    private final int perfCounterDelayMs;

    public N(int networkTimeoutDelayMs, int heartbeatIntervalMs, int perfCounterDelayMs) {
        this.networkTimeoutDelayMs = networkTimeoutDelayMs;
        this.heartbeatIntervalMs = heartbeatIntervalMs;
        this.perfCounterDelayMs = perfCounterDelayMs;
    }

    public int a() {
        return networkTimeoutDelayMs;
    }

    public int d() {
        return heartbeatIntervalMs;
    }

    public int e() {
        return perfCounterDelayMs;
    }
}

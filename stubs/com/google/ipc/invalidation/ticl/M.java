package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.external.client.SystemResources;
import com.google.ipc.invalidation.ticl.internal.aw;

/**
 * Stand-in for the invalidation library's recurring task (a library core that would outgrow its
 * callers): a named task with its delays; a() is the task's work.
 */
abstract class M {
    final String name;
    private final m.Smearer smearer;
    final int initialDelayMs;
    final int timeoutDelayMs;

    M(String name, SystemResources.Scheduler scheduler, SystemResources.Logger logger,
            m.Smearer smearer, m.BackoffGenerator backoff, int initialDelayMs, int timeoutDelayMs) {
        this.name = name;
        this.smearer = smearer;
        this.initialDelayMs = initialDelayMs;
        this.timeoutDelayMs = timeoutDelayMs;
    }

    M(String name, SystemResources.Scheduler scheduler, SystemResources.Logger logger,
            m.Smearer smearer, m.BackoffGenerator backoff, aw state) {
        this(name, scheduler, logger, smearer, backoff, state.initialDelayMs, state.timeoutDelayMs);
    }

    abstract boolean a();

    final m.Smearer b() {
        return smearer;
    }

    @Override
    public String toString() {
        return name;
    }
}

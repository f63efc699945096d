package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.external.client.InvalidationListener;
import com.google.ipc.invalidation.external.client.SystemResources;

/**
 * Stand-in for the invalidation library's checking listener: wraps the application's listener
 * with the schedulers it is called on and the statistics it reports to.
 */
final class c implements InvalidationListener {
    final InvalidationListener delegate;
    final SystemResources.Scheduler internalScheduler;
    final SystemResources.Scheduler listenerScheduler;
    m.Statistics statistics;

    c(InvalidationListener delegate, SystemResources.Scheduler internalScheduler,
            SystemResources.Scheduler listenerScheduler, SystemResources.Logger logger) {
        this.delegate = delegate;
        this.internalScheduler = internalScheduler;
        this.listenerScheduler = listenerScheduler;
    }

    void a(m.Statistics statistics) {
        this.statistics = statistics;
    }
}

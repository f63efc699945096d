package com.google.ipc.invalidation.external.client;

/**
 * Stand-in for the invalidation library's SystemResources (a library core that would outgrow its
 * callers): the schedulers, logger and storage that the client runs on.
 */
public interface SystemResources {
    interface Scheduler {
        void schedule(int delayMs, Runnable runnable);

        boolean isRunningOnThread();

        long getCurrentTimeMs();
    }

    interface Logger {
        void info(String format, Object... args);

        void warning(String format, Object... args);
    }

    interface Storage {
    }

    Scheduler getInternalScheduler();

    Scheduler getListenerScheduler();

    Logger getLogger();

    Storage getStorage();
}

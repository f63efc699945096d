/*
 * Feeds the client a scheduler that only queues runnables, then checks that register, unregister,
 * acknowledge, start and stop calls show up in client.calls only once runQueue runs them, and in
 * the order they were made.
 */
package com.google.ipc.invalidation.ticl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.ipc.invalidation.external.client.SystemResources;
import com.google.ipc.invalidation.external.client.types.AckHandle;
import com.google.ipc.invalidation.external.client.types.ObjectId;
import com.google.ipc.invalidation.ticl.internal.N;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The bundled invalidation client x queues each call on the internal scheduler; the core gets
 * them when the scheduler runs them.
 */
public class InvalidationClientTest {
    private final List<Runnable> queue = new ArrayList<>();

    private final SystemResources.Scheduler scheduler = new SystemResources.Scheduler() {
        // The delay is ignored, so runnables run purely in scheduling order.
        public void schedule(int delayMs, Runnable runnable) {
            queue.add(runnable);
        }

        public boolean isRunningOnThread() {
            // Reports being on the scheduler's thread, so on-thread checks pass.
            return true;
        }

        public long getCurrentTimeMs() {
            return 0;
        }
    };

    private final SystemResources resources = new SystemResources() {
        public Scheduler getInternalScheduler() {
            return scheduler;
        }

        public Scheduler getListenerScheduler() {
            return scheduler;
        }

        // No logger or storage is supplied.
        public Logger getLogger() {
            return null;
        }

        public Storage getStorage() {
            return null;
        }
    };

    private void runQueue() {
        while (!queue.isEmpty()) queue.remove(0).run();
    }

    @Test
    public void callsReachTheCoreLaterInTheirOrder() {
        x client = new x(resources, new Random(1), 1004, "client".getBytes(), new N(60000, 1200000, 3000),
                "browser", null);
        client.register(new ObjectId(1004, "BOOKMARK"));
        client.unregister(Arrays.asList(new ObjectId(1004, "SESSION")));
        client.acknowledge(new AckHandle("h1"));
        client.register(Arrays.asList(new ObjectId(1004, "TYPED_URL")));
        client.unregister(new ObjectId(1004, "BOOKMARK"));
        assertTrue(client.calls.isEmpty());
        runQueue();
        // A single id is recorded bare and a list in brackets.
        assertEquals(Arrays.asList("register 1004:BOOKMARK", "unregister [1004:SESSION]", "acknowledge h1",
                "register [1004:TYPED_URL]", "unregister 1004:BOOKMARK"), client.calls);

        // Cleared so the second check sees only start and stop.
        client.calls.clear();
        client.start();
        client.stop();
        assertTrue(client.calls.isEmpty());
        runQueue();
        assertEquals(Arrays.asList("start", "stop"), client.calls);
    }
}

/*
 * Keeps the client's fields as plain values set in the constructor and turns each operation into a
 * string in calls. For example, register(new ObjectId(1, "x")) adds "register 1:x", and the
 * protocol handler adds its debug name followed by the nonce text.
 */
package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.external.client.InvalidationListener;
import com.google.ipc.invalidation.external.client.SystemResources;
import com.google.ipc.invalidation.external.client.types.AckHandle;
import com.google.ipc.invalidation.external.client.types.ObjectId;
import com.google.ipc.invalidation.ticl.internal.N;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the invalidation client's core (a library core that would outgrow its callers).
 * It holds the fields the bundled client and its recurring tasks read, and records each call
 * that reaches it, in order, instead of talking to the invalidation server.
 */
public class m {
    /** The calls that reached the core, oldest first. */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final SystemResources resources;
    final SystemResources.Scheduler e;
    final SystemResources.Logger f;
    final Smearer m = new Smearer();
    final N g;
    final RegistrationManager i = new RegistrationManager();
    final ProtocolHandler j = new ProtocolHandler();
    final Statistics c_2 = new Statistics();
    final byte[] h;
    final Random r;
    final Object x = "batching";
    byte[] o;
    byte[] n;
    Q a_3;
    final InvalidationListener b;

    m(SystemResources resources, Random random, int clientType, byte[] clientName, N config,
            String applicationName, InvalidationListener listener) {
        this.resources = resources;
        this.e = resources.getInternalScheduler();
        this.f = resources.getLogger();
        this.g = config;
        this.h = clientName;
        this.r = random;
        this.b = listener;
    }

    SystemResources d() {
        return resources;
    }

    public void start() {
        calls.add("start");
    }

    public void stop() {
        calls.add("stop");
    }

    public void register(ObjectId objectId) {
        calls.add("register " + objectId);
    }

    public void register(Collection objectIds) {
        calls.add("register " + objectIds);
    }

    public void unregister(ObjectId objectId) {
        calls.add("unregister " + objectId);
    }

    public void unregister(Collection objectIds) {
        calls.add("unregister " + objectIds);
    }

    public void acknowledge(AckHandle handle) {
        calls.add("acknowledge " + handle);
    }

    /** An incoming message from the server. */
    void a(byte[] message) {
        calls.add("message " + new String(message));
    }

    /** The network status changed. */
    public void a(boolean online) {
        calls.add("online " + online);
    }

    static BackoffGenerator access$5300(m core, int maxDelayMs, Object backoffState) {
        return new BackoffGenerator(maxDelayMs);
    }

    static void access$5500(m core, byte[] nonce) {
        core.o = nonce;
    }

    static byte[] a(Random random) {
        return Long.toString(random.nextLong()).getBytes();
    }

    static void access$5800(m core, boolean sendPerfCounters, boolean requestServerSummary) {
        core.calls.add("info " + sendPerfCounters + " " + requestServerSummary);
    }

    static void access$5900(m core, byte[] state) {
        core.calls.add("startInternal " + (state == null ? null : new String(state)));
    }

    /** Spreads a delay by up to 20% either way. */
    static final class Smearer {
        int a(int delayMs) {
            return (int) (delayMs * (0.8 + 0.4 * Math.random()));
        }
    }

    static final class BackoffGenerator {
        final int maxDelayMs;

        BackoffGenerator(int maxDelayMs) {
            this.maxDelayMs = maxDelayMs;
        }
    }

    static final class RegistrationManager {
        boolean inSync = true;

        boolean c() {
            return inSync;
        }
    }

    final class ProtocolHandler {
        void a(byte[] clientName, byte[] nonce, Object batchingTask, String debugName) {
            calls.add(debugName + " " + new String(nonce));
        }
    }

    static final class Statistics {
        final List<ab> errors = new ArrayList<>();

        void a(ab error) {
            errors.add(error);
        }
    }
}

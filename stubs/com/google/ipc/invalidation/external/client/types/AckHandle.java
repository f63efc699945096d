package com.google.ipc.invalidation.external.client.types;

/**
 * Stand-in for the invalidation library's AckHandle: the opaque handle of one invalidation.
 */
public final class AckHandle {
    private final String handle;

    public AckHandle(String handle) {
        this.handle = handle;
    }

    @Override
    public String toString() {
        return handle;
    }
}

/*
 * Keeps two values given at construction.
 */
package com.google.ipc.invalidation.external.client.types;

/**
 * Stand-in for the invalidation library's SimplePair: two values.
 */
public final class SimplePair {
    private final Object first;
    private final Object second;

    public SimplePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}

package com.google.ipc.invalidation.external.client.types;

/**
 * Stand-in for the invalidation library's ObjectId: the source and name of an object whose
 * changes the client is told about.
 */
public final class ObjectId {
    private final int source;
    private final String name;

    public ObjectId(int source, String name) {
        this.source = source;
        this.name = name;
    }

    @Override
    public String toString() {
        return source + ":" + name;
    }
}

package com.google.ipc.invalidation.external.client.types;

/**
 * Stand-in for the invalidation library's Callback: receives the result of an asynchronous call.
 */
public interface Callback {
    void accept(Object result);
}

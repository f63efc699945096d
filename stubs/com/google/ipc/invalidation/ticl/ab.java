package com.google.ipc.invalidation.ticl;

/**
 * Stand-in for the invalidation library's client error types.
 */
enum ab {
    PERSISTENT_READ_FAILURE
}

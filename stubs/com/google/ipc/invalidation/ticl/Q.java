package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.external.client.SystemResources;

/**
 * Stand-in for the invalidation library's safe storage wrapper: the application's storage and
 * the resources it runs on.
 */
final class Q {
    final SystemResources.Storage storage;
    SystemResources resources;

    Q(SystemResources.Storage storage) {
        this.storage = storage;
    }

    void setSystemResources(SystemResources resources) {
        this.resources = resources;
    }
}

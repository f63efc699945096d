package com.google.ipc.invalidation.external.client;

/**
 * Stand-in for the invalidation library's InvalidationListener: the application's receiver of
 * invalidations. No member is called by the bundled code.
 */
public interface InvalidationListener {
}

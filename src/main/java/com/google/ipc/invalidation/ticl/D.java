package com.google.ipc.invalidation.ticl;

import java.util.Collection;

/**
 * Queued by x: hands the unregister call to the client core on the internal scheduler.
 */
final class D implements Runnable {
  private final x a;
  private final Collection b;

  D(x client, Collection objectIds) {
    a = client;
    b = objectIds;
  }

  @Override
  public final void run() {
    x.access$6600(a, b);
  }
}

package com.google.ipc.invalidation.ticl;

import java.util.Collection;

/**
 * Queued by x: hands the register call to the client core on the internal scheduler.
 */
final class B implements Runnable {
  private final x a;
  private final Collection b;

  B(x client, Collection objectIds) {
    a = client;
    b = objectIds;
  }

  @Override
  public final void run() {
    x.access$5800(a, b);
  }
}

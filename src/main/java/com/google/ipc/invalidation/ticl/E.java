package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.external.client.types.AckHandle;

/**
 * Queued by x: hands the acknowledge call to the client core on the internal scheduler.
 */
final class E implements Runnable {
  private final x a;
  private final AckHandle b;

  E(x client, AckHandle handle) {
    a = client;
    b = handle;
  }

  @Override
  public final void run() {
    x.access$5300(a, b);
  }
}

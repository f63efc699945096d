package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.external.client.types.ObjectId;

/**
 * Queued by x: hands the unregister call to the client core on the internal scheduler.
 */
final class C implements Runnable {
  private final x a;
  private final ObjectId b;

  C(x client, ObjectId objectId) {
    a = client;
    b = objectId;
  }

  @Override
  public final void run() {
    x.access$6200(a, b);
  }
}

package com.google.ipc.invalidation.ticl;

/**
 * Queued by x: hands the incoming message call to the client core on the internal scheduler.
 */
final class F implements Runnable {
  private final x a;
  private final byte[] b;

  F(x client, byte[] message) {
    a = client;
    b = message;
  }

  @Override
  public final void run() {
    x.access$6000(a, b);
  }
}

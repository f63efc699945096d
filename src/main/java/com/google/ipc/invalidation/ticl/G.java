package com.google.ipc.invalidation.ticl;

/**
 * Queued by x: hands the network status call to the client core on the internal scheduler.
 */
final class G implements Runnable {
  private final x a;
  private final boolean b;

  G(x client, boolean online) {
    a = client;
    b = online;
  }

  @Override
  public final void run() {
    x.access$5900(a, b);
  }
}

/*
 * One-shot task, run after the given delay, that calls access$5800 with false, true and returns
 * false.
 */
package com.google.ipc.invalidation.ticl;

final class s extends w {
  private m a;

  s(m core, int delayMs) {
    super(core, "InitialPersistentHeartbeat", delayMs, 0, false);
    a = core;
  }

  @Override
  public final boolean a() {
    m.access$5800(a, false, true);
    return false;
  }
}

package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.ticl.internal.aw;

final class r extends w {
  private long a;
  private m b;

  r(m core) {
    super(core, "Heartbeat", core.g.d(), 0, false);
    b = core;
  }

  r(m core, aw message) {
    super(core, "Heartbeat", message, (byte) 0);
    b = core;
  }

  @Override
  public final boolean a() {
    b.f.info("Sending heartbeat to server: %s", this);
    boolean sendPerfCounters = a > b.e.getCurrentTimeMs();
    if (sendPerfCounters) {
      a = b.e.getCurrentTimeMs() + b().a(b.g.e());
    }
    m.access$5800(b, sendPerfCounters, !b.i.c());
    return true;
  }
}

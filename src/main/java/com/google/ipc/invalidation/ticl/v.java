/*
 * Registration-sync heartbeat task. While the core's i reports c() false, it logs the mismatch,
 * calls access$5800 with false, true and returns true. Once c() is true, it only logs and returns
 * false.
 */
package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.ticl.internal.aw;

final class v extends w {
  private m a;

  v(m core) {
    super(core, "RegSyncHeartbeat", core.g.a(), core.g.a(), true);
    a = core;
  }

  v(m core, aw message) {
    super(core, "RegSyncHeartbeat", core.g.a(), message, (byte) 0);
    a = core;
  }

  @Override
  public final boolean a() {
    boolean sendsMessage = true;
    if (!a.i.c()) {
      a.f.info("Registration state not in sync with server: %s", a.i);
      m.access$5800(a, false, true);
    } else {
      a.f.info("Not sending message since state is now in sync");
      sendsMessage = false;
    }
    return sendsMessage;
  }
}

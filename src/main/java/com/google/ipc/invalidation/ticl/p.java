/*
 * AcquireToken task for core m. When the core's n is still null, it calls access$5500 and j.a and
 * returns true. Otherwise it does nothing and returns false.
 */
package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.ticl.internal.aw;

final class p extends w {
  private m a;

  p(m core) {
    super(core, "AcquireToken", 0, core.g.a(), true);
    a = core;
  }

  p(m core, aw message) {
    super(core, "AcquireToken", core.g.a(), message, (byte) 0);
    a = core;
  }

  @Override
  public final boolean a() {
    boolean sendsMessage;
    if (a.n == null) {
      m.access$5500(a, m.a(a.r));
      a.j.a(a.h, a.o, a.x, "AcquireToken");
      sendsMessage = true;
    } else {
      sendsMessage = false;
    }
    return sendsMessage;
  }
}

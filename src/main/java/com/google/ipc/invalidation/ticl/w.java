/*
 * Base for the core's scheduled tasks; every constructor passes the core's e, f and m on to M. One
 * constructor takes delays and passes access$5300's result only when requiresAck is set, else
 * null. The other two rebuild a task from a stored aw message.
 */
package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.ticl.internal.aw;

abstract class w extends M {
  w(m core, String name, int delayMs, int timeoutDelayMs, boolean requiresAck) {
    super(name, core.e, core.f, core.m,
        !requiresAck ? null : m.access$5300(core, timeoutDelayMs, null),
            delayMs, timeoutDelayMs);
  }

  /**
   * The byte argument only tells this overload apart from the others; its value is not read.
   */
  w(m core, String name, aw message, byte unused) {
    this(core, name, message);
  }

  private w(m core, String name, aw message) {
    super(name, core.e, core.f, core.m, null, message);
  }

  w(m core, String name, int delayMs, aw message, byte unused) {
    this(core, name, delayMs, message);
  }

  private w(m core, String name, int delayMs, aw message) {
    super(name, core.e, core.f, core.m, m.access$5300(core, delayMs, message.e()), message);
  }
}

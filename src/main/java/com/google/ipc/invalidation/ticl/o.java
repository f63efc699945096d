/*
 * Handles the outcome of reading a persisted state blob. On success the returned bytes go on to
 * the core through access$5900. On failure it reports PERSISTENT_READ_FAILURE to c_2, logs a
 * warning and passes null instead. It must run on the core's internal thread.
 */
package com.google.ipc.invalidation.ticl;

import android.support.customtabs.a;

import com.google.ipc.invalidation.external.client.types.Callback;
import com.google.ipc.invalidation.external.client.types.SimplePair;
import com.google.ipc.invalidation.external.client.types.Status;

final class o implements Callback {
  private m a_3;

  o(m core) {
    a_3 = core;
  }

  @Override
  public final void accept(Object obj) {
    SimplePair pair = (SimplePair) obj;
    a.checkState(a_3.e.isRunningOnThread(), "Not on internal thread");
    byte[] blob = ((Status) pair.getFirst()).isSuccess() ? (byte[]) pair.getSecond() : null;
    if (!((Status) pair.getFirst()).isSuccess()) {
      a_3.c_2.a(ab.PERSISTENT_READ_FAILURE);
      a_3.f.warning("Could not read state blob: %s", ((Status) pair.getFirst()).getMessage());
    }
    m.access$5900(a_3, blob);
  }
}

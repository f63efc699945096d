/*
 * Client core that reroutes start, stop, register, unregister, acknowledge and both a(...) calls
 * onto the internal scheduler at zero delay rather than running them on the calling thread. The
 * superclass versions are reached in two ways. start and stop use anonymous Runnables calling
 * x.super. The other calls go through the static access$ bridges, which use private super$
 * helpers. The constructor gives the superclass a c object built from the listener, both
 * schedulers and the logger, then replaces a_3 with a Q over the resources' storage.
 */
package com.google.ipc.invalidation.ticl;

import com.google.ipc.invalidation.external.client.InvalidationListener;
import com.google.ipc.invalidation.external.client.SystemResources;
import com.google.ipc.invalidation.external.client.types.AckHandle;
import com.google.ipc.invalidation.external.client.types.ObjectId;

import java.util.Collection;
import java.util.Random;

public final class x extends m {
  // Static bridges to the superclass implementations, run from the scheduled tasks.
  static void access$5300(x client, AckHandle handle) {
    client.super$acknowledge(handle);
  }

  static void access$5500(x client, ObjectId objectId) {
    client.super$register(objectId);
  }

  static void access$5800(x client, Collection objectIds) {
    client.super$register(objectIds);
  }

  /**
   * The two a(...) bridges differ only by parameter type: a boolean online flag versus a byte[]
   * message.
   */
  static void access$5900(x client, boolean online) {
    client.super$a(online);
  }

  static void access$6000(x client, byte[] message) {
    client.super$a(message);
  }

  static void access$6200(x client, ObjectId objectId) {
    client.super$unregister(objectId);
  }

  static void access$6600(x client, Collection objectIds) {
    client.super$unregister(objectIds);
  }

  public x(SystemResources resources, Random random, int clientType,
      byte[] clientName, com.google.ipc.invalidation.ticl.internal.N config,
      String applicationName, InvalidationListener listener) {
    // a_3 is assigned only after the superclass constructor returns, and the new Q is given the
    // resources before this constructor ends.
    super(resources, random, clientType, clientName, config, applicationName,
        new c(listener, resources.getInternalScheduler(), resources.getListenerScheduler(),
        resources.getLogger()));
    a_3 = new Q(resources.getStorage());
    a_3.setSystemResources(resources);
    ((c) b).a(c_2);
  }

  @Override
  public final void start() {
    // Queues the superclass start with no delay instead of calling it directly, so it runs as one
    // of the internal scheduler's tasks.
    d().getInternalScheduler().schedule(0, new Runnable() {
          public final void run() {
            // Qualified x.super is needed because plain super inside the anonymous Runnable would
            // refer to Object.
            x.super.start();
          }
        });
  }

  @Override
  public final void stop() {
    d().getInternalScheduler().schedule(0, new Runnable() {
          public final void run() {
            x.super.stop();
          }
        });
  }

  @Override
  public final void register(ObjectId objectId) {
    // Only queues task A with this id at zero delay; the registration itself is left to the
    // scheduler's task.
    d().getInternalScheduler().schedule(0, new A(this, objectId));
  }

  @Override
  public final void register(Collection objectIds) {
    d().getInternalScheduler().schedule(0, new B(this, objectIds));
  }

  @Override
  public final void unregister(ObjectId objectId) {
    d().getInternalScheduler().schedule(0, new C(this, objectId));
  }

  @Override
  public final void unregister(Collection objectIds) {
    d().getInternalScheduler().schedule(0, new D(this, objectIds));
  }

  @Override
  public final void acknowledge(AckHandle handle) {
    d().getInternalScheduler().schedule(0, new E(this, handle));
  }

  /**
   * Both a(...) overrides are also rerouted, so incoming messages and network-status changes
   * arrive on the internal scheduler too.
   */
  @Override
  final void a(byte[] message) {
    d().getInternalScheduler().schedule(0, new F(this, message));
  }

  @Override
  public final void a(boolean online) {
    d().getInternalScheduler().schedule(0, new G(this, online));
  }

  /**
   * These private helpers let the static bridges reach the superclass methods, since code outside
   * x cannot call super on an x.
   */
  private void super$acknowledge(AckHandle handle) {
    super.acknowledge(handle);
  }

  private void super$register(ObjectId objectId) {
    super.register(objectId);
  }

  private void super$register(Collection objectIds) {
    super.register(objectIds);
  }

  private void super$a(boolean online) {
    super.a(online);
  }

  private void super$a(byte[] message) {
    super.a(message);
  }

  private void super$unregister(ObjectId objectId) {
    super.unregister(objectId);
  }

  private void super$unregister(Collection objectIds) {
    super.unregister(objectIds);
  }
}

/*
 * Declares a deprecated interface with two methods: one takes a support-library result object, the
 * other takes nothing.
 */
package com.google.ipc.invalidation.ticl.a;

@Deprecated
public interface E {
  void a(android.support.v4.a.k result);

  void d();
}

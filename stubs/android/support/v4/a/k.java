package android.support.v4.a;

/**
 * Stand-in for an obfuscated support-library type that has no served counterpart. The project
 * only names it as a parameter type of com.google.ipc.invalidation.ticl.a.E and never calls a
 * member of it.
 */
public class k {
}

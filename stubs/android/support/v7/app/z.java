package android.support.v7.app;

/**
 * Stand-in for an obfuscated support-library type that has no served counterpart. The project
 * only names it as the callback type of WallpaperTask and never calls a member of it.
 */
public class z {
}

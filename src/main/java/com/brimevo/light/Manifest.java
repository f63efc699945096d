package com.brimevo.light;

/**
 * Holds only the empty permission class; being final, it cannot be subclassed.
 */
public final class Manifest {

    /**
     * Declares no members; being final, it cannot be subclassed.
     */
    public static final class permission {
    }
}

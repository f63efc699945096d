package com.brimevo.light;

/**
 * Declares no members; being final, it cannot be subclassed.
 */
public final class R$color {
}

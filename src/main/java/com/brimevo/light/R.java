package com.brimevo.light;

public final class R {
}

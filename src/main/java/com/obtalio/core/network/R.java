package com.obtalio.core.network;

public final class R {
    private R() {
    }
}

package com.obtalio.core.data;

public final class R {
    private R() {}
}

package com.seldatra.mmn.cache;

public interface Resettable {
    void reset();
}

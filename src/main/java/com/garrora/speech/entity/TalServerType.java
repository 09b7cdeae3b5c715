/*
 * Values stored in TalConstants' current mode; isOfflineMode and isOnlineMode compare against
 * them.
 */
package com.garrora.speech.entity;

/**
 * SERVER_TYPE_NATIVE assesses with the local engine (mode 0); SERVER_TYPE_PASS with the online
 * service.
 */
public enum TalServerType {
    SERVER_TYPE_NATIVE(0),
    SERVER_TYPE_PASS(1);

    private final int value;

    TalServerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

package com.quarolix.ladder;

/**
 * The two tunnel transports the ladder can use.
 */
public enum Transport {
    WIREGUARD,
    AMNEZIAWG
}

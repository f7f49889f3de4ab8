/*
 * Stand-in for the AmneziaWG datapath (a native Go library and a device, which can't be had here):
 * only what the app calls.
 */
package org.amnezia.awg.backend;

/** A tunnel the backend drives. */
public interface Tunnel {
    /**
     * The library also has TOGGLE.
     */
    enum State { DOWN, UP }

    /** The interface name, at most 15 characters. */
    String getName();

    void onStateChange(State newState);
}

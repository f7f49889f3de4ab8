/*
 * Three constants whose declaration order fixes their ordinal() values.
 */
package com.quarolix.android.app.ui.kit;

/** Bottom-navigation tabs. */
public enum Tab {
    CONNECT,
    LOCATION,
    PASS
}

package com.quarolix.android.app.ui.kit;

/** Connection-button look states. */
public enum ConnectLook {
    /**
     * Declaration order sets ordinal(); reordering changes any saved or compared ordinal.
     */
    IDLE,
    CONNECTING,
    CONNECTED
}

/*
 * Empty Application subclass; it inherits all behaviour from android.app.Application unchanged.
 */
package com.quarolix.android.app;

import android.app.Application;

public final class KoraApplication extends Application {
}

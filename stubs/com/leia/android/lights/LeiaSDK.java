// Stand-in for the Leia display service's SDK entry point (a device service, not rebuilt here).
package com.leia.android.lights;

import android.content.Context;

public class LeiaSDK {
    /** Returns null when there is no context to reach the service through. */
    public static LeiaDisplayManager getDisplayManager(Context context) {
        return context == null ? null : new LeiaDisplayManager(context);
    }
}
